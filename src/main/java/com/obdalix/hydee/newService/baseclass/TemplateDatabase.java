/*
 * Declares an empty class with no fields or methods.
 */
package com.obdalix.hydee.newService.baseclass;

public class TemplateDatabase {
}
