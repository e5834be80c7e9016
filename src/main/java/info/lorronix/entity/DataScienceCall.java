/*
 * Plain mutable holder for one call for papers: each setter stores its argument unchanged and each
 * getter returns it, so text fields stay null and id stays zero until set.
 */
package info.lorronix.entity;

/**
 * One call for papers from the server; tags is a comma-separated string.
 */
public class DataScienceCall {
    private long id;
    private String title;
    private String tags;
    private String city;
    /**
     * Free text for the event's days, kept as given and never parsed.
     */
    private String dates;
    /**
     * The call screen shows this value as the deadline; the tests expect the stored call's value
     * there even when its saved row carries another date.
     */
    private String submissionDate;

    public long getID() { return id; }

    public void setID(long id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getTags() { return tags; }

    public void setTags(String tags) { this.tags = tags; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getDates() { return dates; }

    public void setDates(String dates) { this.dates = dates; }

    public String getSubmissionDate() { return submissionDate; }

    public void setSubmissionDate(String submissionDate) { this.submissionDate = submissionDate; }
}
