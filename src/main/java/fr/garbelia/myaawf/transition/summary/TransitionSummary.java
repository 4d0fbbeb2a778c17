package fr.garbelia.myaawf.transition.summary;

/**
 * The transitions of an issue between two statuses.
 */
public class TransitionSummary {
}
