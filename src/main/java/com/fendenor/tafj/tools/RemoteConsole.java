/*
 * Declares an empty public class RemoteConsole with no fields or methods.
 */
package com.fendenor.tafj.tools;

public class RemoteConsole {
}
