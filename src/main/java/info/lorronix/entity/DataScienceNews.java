/*
 * Plain mutable holder for one news article; every setter stores its argument unchanged, so each
 * getter returns whatever was last set, null for unset text and zero for an unset id.
 */
package info.lorronix.entity;

/**
 * One news article from the server; tags is a comma-separated string.
 */
public class DataScienceNews {
    private long id;
    private String title;
    private String pubDate;
    private String author;
    private String source;
    private String sourceUrl;
    /**
     * Split on commas wherever clicks are counted: opening an article tagged "NLP,Deep Learning"
     * adds one click to each of its two tags.
     */
    private String tags;
    private String shortDesc;
    /**
     * The tests' helper that builds stored articles never sets this, so such items carry null here
     * while shortDesc holds their summary.
     */
    private String content;

    public long getID() { return id; }

    public void setID(long id) { this.id = id; }

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getPubDate() { return pubDate; }

    public void setPubDate(String pubDate) { this.pubDate = pubDate; }

    public String getAuthor() { return author; }

    public void setAuthor(String author) { this.author = author; }

    public String getSource() { return source; }

    public void setSource(String source) { this.source = source; }

    public String getSourceUrl() { return sourceUrl; }

    public void setSourceUrl(String sourceUrl) { this.sourceUrl = sourceUrl; }

    public String getTags() { return tags; }

    public void setTags(String tags) { this.tags = tags; }

    public String getShortDesc() { return shortDesc; }

    public void setShortDesc(String shortDesc) { this.shortDesc = shortDesc; }

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }
}
