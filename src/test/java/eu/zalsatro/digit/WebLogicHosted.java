package eu.zalsatro.digit;

/**
 * Marks tests of jobs that WebLogic hosts: they run with the WebLogic stand-in jar on the class path.
 */
public interface WebLogicHosted {
}
