package info.lorronix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import info.lorronix.R;
import info.lorronix.fragment.RecommendFragment;

/**
 * Hosts RecommendFragment, whose tabs list the server's recommendations for this user.
 */
public class Recommend extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.recommend_frame, new RecommendFragment()).commit();
        }
    }
}
