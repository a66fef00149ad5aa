/*
 * Declares an empty class that holds no fields, methods or state.
 */
package com.obvanix.pd.config;

public class PDLoginType {
}
