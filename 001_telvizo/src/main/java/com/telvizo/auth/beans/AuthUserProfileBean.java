/*
 * Keeps a signed-in user's profile in private fields, each written by its own setter. The class
 * declares no getters, so nothing in it reads the values back, and no field depends on another.
 * The booleans start false and the strings start null until their setters run.
 */
package com.telvizo.auth.beans;

/**
 * The profile of a signed-in user, as the platform's application context holds it.
 */
public class AuthUserProfileBean {

    private boolean licenseAccepted;
    private String applicationType;
    private String currentDomainId;
    private String currentDomainName;
    private String currentTab;
    private String userId;
    private String personId;
    private boolean inCollaboration;
    private String userFirstName;
    private String userLastName;
    /**
     * Set on its own: nothing here builds it from userFirstName and userLastName, so the three can
     * disagree.
     */
    private String userFullName;
    private String uniqueId;
    private String applicationUsrId;
    private String userDomain;
    private String userName;
    /**
     * Kept as a plain String like the other fields; setUserPassword stores whatever it is given,
     * null included.
     */
    private String userPassword;

    /**
     * Every setter stores its argument unchanged, with no null, empty or format check, and a later
     * call replaces the earlier value.
     */
    public void setLicenseAccepted(boolean licenseAccepted) {
        this.licenseAccepted = licenseAccepted;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public void setCurrentDomainId(String currentDomainId) {
        this.currentDomainId = currentDomainId;
    }

    public void setCurrentDomainName(String currentDomainName) {
        this.currentDomainName = currentDomainName;
    }

    public void setCurrentTab(String currentTab) {
        this.currentTab = currentTab;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setInCollaboration(boolean inCollaboration) {
        this.inCollaboration = inCollaboration;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    public void setUserFullName(String userFullName) {
        this.userFullName = userFullName;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setApplicationUsrId(String applicationUsrId) {
        this.applicationUsrId = applicationUsrId;
    }

    public void setUserDomain(String userDomain) {
        this.userDomain = userDomain;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }
}
