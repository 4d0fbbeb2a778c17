// Stand-in for the host's (JIRA) renderable (wiki) text custom field type.
package com.atlassian.jira.issue.customfields.impl;

public abstract class RenderableTextCFType extends TextCFType {
}
