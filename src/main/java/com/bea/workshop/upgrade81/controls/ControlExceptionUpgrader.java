/*
 * Registers method-invocation upgrades that pair getNestedException on two ControlException types
 * with getCause.
 */
package com.bea.workshop.upgrade81.controls;

import com.bea.workshop.upgrade81.java.MethodInvocationUpgrader;

import java.util.ArrayList;
import java.util.List;

public class ControlExceptionUpgrader extends MethodInvocationUpgrader
{	
	public String getName ()
	{
		return ControlExceptionUpgrader.class.getName ();
	}
	
	public List<UpgradeMethod> getUpgradeMethods ()
	{
		return methods;
	}
	
	/**
	 * Filled once by the static block below; getUpgradeMethods returns this same list.
	 */
	public static List<UpgradeMethod> methods = new ArrayList<UpgradeMethod> ();
		
	static
	{
		methods.add (new UpgradeMethod ("getNestedException", "org.apache.beehive.controls.api.ControlException", "getCause"));
		methods.add (new UpgradeMethod ("getNestedException", "com.bea.control.ControlException", "getCause"));
	}
}
