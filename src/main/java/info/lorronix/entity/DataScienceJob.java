/*
 * Plain mutable holder for one job advert, filled field by field through setters; nothing is
 * checked, so any text field may be null and id is zero until setID runs.
 */
package info.lorronix.entity;

/**
 * One job advert from the server; tags is a comma-separated string.
 */
public class DataScienceJob {
    private long id;
    private String title;
    /**
     * Each comma-separated entry is one tag: a job tagged "Education,Statistics" shows two tags,
     * and clicking the second one passes "Statistics" on to the tag list.
     */
    private String tags;
    private String city;
    private String country;
    private String employer;
    private String pubDate;

    public long getID() { return id; }

    public void setID(long id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getTags() { return tags; }

    public void setTags(String tags) { this.tags = tags; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }

    public String getEmployer() { return employer; }

    public void setEmployer(String employer) { this.employer = employer; }

    public String getPubDate() { return pubDate; }

    public void setPubDate(String pubDate) { this.pubDate = pubDate; }
}
