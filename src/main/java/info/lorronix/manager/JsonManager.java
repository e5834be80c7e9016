/*
 * Turns JSON response text into lists of news, popular-news, job and call entities whose fields
 * line up with the columns DataBaseManager's add methods write. Each of the four methods expects a
 * top-level object with an "items" array holding one object per entry, reads a fixed set of keys
 * from each, and copies them through setters into a new entity. A JSONException is caught and
 * printed, and the list built so far is returned, so a malformed response yields an empty or
 * partial list rather than an exception.
 */
package info.lorronix.manager;

import info.lorronix.entity.DataScienceCall;
import info.lorronix.entity.DataScienceJob;
import info.lorronix.entity.DataScienceNews;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonManager {
    /**
     * Reads id, title, pubDate, source, sourceUrl, shortDesc and content; unlike ParseNewsListFrom
     * it takes content but not author or tags.
     */
    public static ArrayList<DataScienceNews> ParsePopularNewsListFrom(String popularSourceNews) {
        ArrayList<DataScienceNews> popularSourceNewsArticle = new ArrayList<DataScienceNews>();

        try {
            JSONObject jsonObject = new JSONObject(popularSourceNews);

            // items is turned back into text and re-parsed as an array; if it is missing or not an
            // array, a JSONException ends parsing and the empty list is returned.
            String allNewsArticles = String.valueOf(jsonObject.get("items"));

            JSONArray jsonArray = new JSONArray(allNewsArticles);

            int len = jsonArray.length();

            for(int i=0; i<len; i++) {
                DataScienceNews dataScienceNews = new DataScienceNews();

                JSONObject jsonNews = jsonArray.getJSONObject(i);

                // The id must arrive as a whole number within int range: org.json then yields an
                // Integer, but a larger number comes back as Long and a decimal as Double, and the
                // cast throws ClassCastException, which the catch below does not handle.
                long id = (Integer) jsonNews.get("id");

                // get throws JSONException when the key is absent, ending the loop; a JSON null
                // becomes the text "null", since String.valueOf on JSONObject.NULL yields that.
                String title = String.valueOf(jsonNews.get("title"));

                String pubDate = String.valueOf(jsonNews.get("pubDate"));

                String source = String.valueOf(jsonNews.get("source"));

                String sourceUrl = String.valueOf(jsonNews.get("sourceUrl"));

                String shortDesc = String.valueOf(jsonNews.get("shortDesc"));

                String content = String.valueOf(jsonNews.get("content"));

                dataScienceNews.setID(id);
                dataScienceNews.setTitle(title);
                dataScienceNews.setPubDate(pubDate);
                dataScienceNews.setSource(source);
                dataScienceNews.setSourceUrl(sourceUrl);
                dataScienceNews.setShortDesc(shortDesc);
                dataScienceNews.setContent(content);

                popularSourceNewsArticle.add(dataScienceNews);
            }

        } catch(JSONException e) {
            // Entries added before the failing one stay in the list: if the third item lacks a
            // title, the first two are returned.
            e.printStackTrace();
        }

        return popularSourceNewsArticle;
    }

    /**
     * Reads author and tags but not content, matching the columns addDSSourceNews writes.
     */
    public static ArrayList<DataScienceNews> ParseNewsListFrom(String dataScienceNewsArticles) {
        ArrayList<DataScienceNews> sourceNewsArticles = new ArrayList<DataScienceNews>();

        try {
            JSONObject jsonObject = new JSONObject(dataScienceNewsArticles);

            String allNewsArticles = String.valueOf(jsonObject.get("items"));

            JSONArray jsonArray = new JSONArray(allNewsArticles);
            int len = jsonArray.length();

            for(int i=0; i<len; i++) {
                DataScienceNews dataScienceNews = new DataScienceNews();

                JSONObject jsonNews = jsonArray.getJSONObject(i);

                // Same int-range rule for id as in ParsePopularNewsListFrom.
                long id = (Integer) jsonNews.get("id");

                String title = String.valueOf(jsonNews.get("title"));

                String pubDate = String.valueOf(jsonNews.get("pubDate"));

                String author = String.valueOf(jsonNews.get("author"));

                String source = String.valueOf(jsonNews.get("source"));

                String sourceUrl = String.valueOf(jsonNews.get("sourceUrl"));

                // tags stays one string as sent; the tag searches in DataBaseManager match
                // substrings inside it rather than splitting it.
                String tags = String.valueOf(jsonNews.get("tags"));

                String shortDesc = String.valueOf(jsonNews.get("shortDesc"));

                dataScienceNews.setID(id);
                dataScienceNews.setTitle(title);
                dataScienceNews.setPubDate(pubDate);
                dataScienceNews.setAuthor(author);
                dataScienceNews.setSource(source);
                dataScienceNews.setSourceUrl(sourceUrl);
                dataScienceNews.setTags(tags);
                dataScienceNews.setShortDesc(shortDesc);

                sourceNewsArticles.add(dataScienceNews);
            }

        } catch(JSONException e) {
            e.printStackTrace();
        }

        return sourceNewsArticles;
    }

    /**
     * Builds job entities from id, title, tags, city, country, employer and pubDate.
     */
    public static ArrayList<DataScienceJob> ParseJobListFrom(String dataScienceSourceJobs) {
        ArrayList<DataScienceJob> jobArticles = new ArrayList<DataScienceJob>();

        try {
            JSONObject jsonObject = new JSONObject(dataScienceSourceJobs);

            String allJobsArticles = String.valueOf(jsonObject.get("items"));

            JSONArray jsonArray = new JSONArray(allJobsArticles);

            int len = jsonArray.length();

            for(int i=0; i<len; i++) {
                DataScienceJob dataScienceJob = new DataScienceJob();

                JSONObject jsonJob = jsonArray.getJSONObject(i);

                // The cast needs an integer id within int range, as for the news parsers.
                long id = (Integer) jsonJob.get("id");

                String title = String.valueOf(jsonJob.get("title"));

                String tags = String.valueOf(jsonJob.get("tags"));

                String city = String.valueOf(jsonJob.get("city"));

                String country = String.valueOf(jsonJob.get("country"));

                String employer = String.valueOf(jsonJob.get("employer"));

                String pubDate = String.valueOf(jsonJob.get("pubDate"));

                dataScienceJob.setID(id);
                dataScienceJob.setTitle(title);
                dataScienceJob.setTags(tags);
                dataScienceJob.setCity(city);
                dataScienceJob.setCountry(country);
                dataScienceJob.setEmployer(employer);
                dataScienceJob.setPubDate(pubDate);

                jobArticles.add(dataScienceJob);
            }

        } catch(JSONException e) {
            // As with the news parsers, jobs parsed before the error are kept and returned.
            e.printStackTrace();
        }

        return jobArticles;
    }

    /**
     * Builds call entities from id, title, tags, city, dates and submissionDate, each read as text
     * except the id.
     */
    public static ArrayList<DataScienceCall> ParseCallListFrom(String dataScienceCalls) {
        ArrayList<DataScienceCall> callArticles = new ArrayList<DataScienceCall>();

        try {
            JSONObject jsonObject = new JSONObject(dataScienceCalls);

            String allCallArticles = String.valueOf(jsonObject.get("items"));

            JSONArray jsonArray = new JSONArray(allCallArticles);

            int len = jsonArray.length();

            for(int i=0; i<len; i++) {
                DataScienceCall dataScienceCall = new DataScienceCall();

                JSONObject jsonCall = jsonArray.getJSONObject(i);

                // Same int-range requirement on id as the other parsers.
                long id = (Integer) jsonCall.get("id");

                String title = String.valueOf(jsonCall.get("title"));

                String tags = String.valueOf(jsonCall.get("tags"));

                String city = String.valueOf(jsonCall.get("city"));

                String dates = String.valueOf(jsonCall.get("dates"));

                String submissionDate = String.valueOf(jsonCall.get("submissionDate"));

                dataScienceCall.setID(id);
                dataScienceCall.setTitle(title);
                dataScienceCall.setTags(tags);
                dataScienceCall.setCity(city);
                dataScienceCall.setDates(dates);
                dataScienceCall.setSubmissionDate(submissionDate);

                callArticles.add(dataScienceCall);
            }

        } catch(JSONException e) {
            // Calls parsed before the error are kept and returned.
            e.printStackTrace();
        }

        return callArticles;
    }
}
