// Stand-in for the host's Velocity VelocityManager.
package com.atlassian.velocity;

public interface VelocityManager {
}
