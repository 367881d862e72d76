// Stand-in for the Facebook Audience Network AdError: a plain class.
package com.facebook.ads;

public class AdError
{
}
