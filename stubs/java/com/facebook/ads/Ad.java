// Stand-in for the Facebook Audience Network Ad: an empty marker interface.
package com.facebook.ads;

public interface Ad
{
}
