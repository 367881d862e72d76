// Stand-in for the house-ad "photo apps" banner screen: the same plain page as AllProductsActivity. No ads, no network.
package com.galvavo.ladyload;

public class AllBanerActivity extends AllProductsActivity
{
	@Override
	String label()
	{
		return "Photo apps";
	}
}
