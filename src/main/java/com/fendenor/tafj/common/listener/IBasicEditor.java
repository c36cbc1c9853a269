/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.fendenor.tafj.common.listener;

public interface IBasicEditor {

}
