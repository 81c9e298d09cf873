/*
 * Checked exception that adds no members to those inherited from Exception.
 */
package com.dalralio.lawyerapp.net;

public class ApiUnknownException  extends Exception {

}
