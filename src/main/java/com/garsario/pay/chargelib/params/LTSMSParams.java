/*
 * Declares a class with no fields or methods.
 */
package com.garsario.pay.chargelib.params;

public class LTSMSParams{
}
