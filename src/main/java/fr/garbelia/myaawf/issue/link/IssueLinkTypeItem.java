/*
 * Pairs an issue link type with one direction, so a single link type can appear twice, once as an
 * outward entry and once as an inward entry. getName picks the description that matches the
 * direction. The id and the wrapped type are the same for both entries.
 */
package fr.garbelia.myaawf.issue.link;

import com.atlassian.jira.issue.link.IssueLinkType;

public class IssueLinkTypeItem {
    IssueLinkType issueLinkType;
    boolean isOutward;

    public static IssueLinkTypeItem getOutwardIssueLinkTypeItem(IssueLinkType _issueLinkType){
        return new IssueLinkTypeItem(_issueLinkType, true);
    }
    public static IssueLinkTypeItem getInwardIssueLinkTypeItem(IssueLinkType _issueLinkType){
        return new IssueLinkTypeItem(_issueLinkType, false);
    }

    public IssueLinkTypeItem(IssueLinkType _issueLinkType, boolean _isOutward) {
        this.issueLinkType = _issueLinkType;
        this.isOutward = _isOutward;
    }

    /**
     * Example: a type with outward "blocks" and inward "is blocked by" gives "blocks" for the
     * outward item and "is blocked by" for the inward item.
     */
    public String getName(){
        return isOutward ? issueLinkType.getOutward() : issueLinkType.getInward();
    }

    /**
     * Both entries made from one type return this same id, so the id alone does not identify the
     * direction.
     */
    public Long getId(){
        return this.issueLinkType.getId();
    }

    public boolean isOutward(){
        return isOutward;
    }

    public boolean isInward(){
        return !isOutward;
    }

    public IssueLinkType getIssueLinkType() {
        return issueLinkType;
    }

}
