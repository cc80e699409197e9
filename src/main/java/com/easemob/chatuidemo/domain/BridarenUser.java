/*
 * Declares an empty class with no fields or methods.
 */
package com.easemob.chatuidemo.domain;

public class BridarenUser {
}
