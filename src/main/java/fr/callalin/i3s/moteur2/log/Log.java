package fr.callalin.i3s.moteur2.log;

/**
 * Log that a workflow and its data set report to while they are read.
 */
public class Log {
}
