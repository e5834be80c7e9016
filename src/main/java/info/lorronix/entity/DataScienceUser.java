/*
 * Plain mutable holder for the signed-in user's profile: thirteen fields, each with a getter and
 * setter that store and return the value unchanged. Nothing is checked or derived, so any text
 * field may be null and id stays zero until setId runs.
 */
package info.lorronix.entity;

/**
 * The signed-in user's profile, as stored by DataBaseManager.setUserInformation.
 */
public class DataScienceUser {
    /**
     * Reached through getId/setId here, unlike getID/setID on the item classes, so code written
     * for one casing does not compile against the other.
     */
    private long id;
    private String userName;
    private String firstName;
    private String lastName;
    private String affiliation;
    private String department;
    private String occupation;
    private String position;
    private String researchField;
    private String interestCategory;
    /**
     * Held as text, so leading zeros or a plus sign are kept exactly as set; no format is
     * enforced.
     */
    private String phone;
    private String city;
    private String country;

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getUserName() { return userName; }

    public void setUserName(String userName) { this.userName = userName; }

    public String getFirstName() { return firstName; }

    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return lastName; }

    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getAffiliation() { return affiliation; }

    public void setAffiliation(String affiliation) { this.affiliation = affiliation; }

    public String getDepartment() { return department; }

    public void setDepartment(String department) { this.department = department; }

    public String getOccupation() { return occupation; }

    public void setOccupation(String occupation) { this.occupation = occupation; }

    public String getPosition() { return position; }

    public void setPosition(String position) { this.position = position; }

    public String getResearchField() { return researchField; }

    public void setResearchField(String researchField) { this.researchField = researchField; }

    public String getInterestCategory() { return interestCategory; }

    public void setInterestCategory(String interestCategory) { this.interestCategory = interestCategory; }

    public String getPhone() { return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getCountry() { return country; }

    public void setCountry(String country) { this.country = country; }
}
