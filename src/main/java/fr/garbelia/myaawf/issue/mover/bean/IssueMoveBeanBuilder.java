/*
 * Builds an IssueMoveBean step by step for moving an issue to another project, issue type or
 * status. The project and the issue type are written into the move bean's field values holder
 * through each field's populateFromParams, in the form of request parameters. The status is set
 * directly on the bean. build returns the same bean instance on every call, so setters called
 * afterwards still change that bean.
 */
package fr.garbelia.myaawf.issue.mover.bean;

import com.atlassian.core.util.map.EasyMap;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.fields.FieldManager;

import fr.garbelia.myaawf.issue.mover.helper.IssueMoveManager;

public class IssueMoveBeanBuilder {
    protected FieldManager fieldManager;
    private IssueMoveBean issueMoveBean;

    public IssueMoveBeanBuilder(IssueMoveManager issueMoveManager, Issue _issue) {
        this.fieldManager = issueMoveManager.getFieldManager();
        this.issueMoveBean = new IssueMoveBean(issueMoveManager);
    }

    public IssueMoveBeanBuilder setTargetProjectId(String _targetProjectId){
        String[] params = new String[]{_targetProjectId};
        // The project field reads its value from the "pid" parameter, given as a one-element
        // array.
        fieldManager.getProjectField().populateFromParams(issueMoveBean.getMoveIssueBean().getFieldValuesHolder(), EasyMap.build("pid", params));
        return this;
    }

    public IssueMoveBeanBuilder setTargetStatusId(String _targetStatusId){
        this.issueMoveBean.setBeanTargetStatusId(_targetStatusId);
        return this;
    }

    public IssueMoveBeanBuilder setTargetIssueTypeId(String _targetIssueTypeId){
        String[] params = new String[]{_targetIssueTypeId};
        // Unlike the project, the issue type parameter is keyed by the issue type field's own id.
        fieldManager.getIssueTypeField().populateFromParams(issueMoveBean.getMoveIssueBean().getFieldValuesHolder(), EasyMap.build(fieldManager.getIssueTypeField().getId(), params));
        return this;
    }

    public IssueMoveBean build() {
        return this.issueMoveBean;
    }
}
