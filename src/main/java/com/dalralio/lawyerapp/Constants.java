/*
 * Declares an empty final class with no members.
 */
package com.dalralio.lawyerapp;

public final class Constants
{
}
