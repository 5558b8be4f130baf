/*
 * Declares no fields or methods, so it adds nothing beyond Object.
 */
package com.bradetec.kingmo.bean;

public class UserInfo {
}
