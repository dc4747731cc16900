/*
 * Names the way a result was produced; saveResultFile prints it.
 */
package mivitia;

public enum MethodType
{
	Sequential,
	Parallel
}
