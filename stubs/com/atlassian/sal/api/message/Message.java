// Stand-in for SAL's (Atlassian shared access layer) message.
package com.atlassian.sal.api.message;

public interface Message {
}
