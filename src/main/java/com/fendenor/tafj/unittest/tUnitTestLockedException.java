/*
 * Checked exception with no members beyond those inherited from Exception.
 */
package com.fendenor.tafj.unittest;

public class tUnitTestLockedException extends Exception
{

}
