// Stand-in for the PlayPhone MultiNet SDK (replaces its game start parameters): not the vendor's
// code; it carries nothing.
package com.playphone.multinet;

public class MNGameParams {
}
