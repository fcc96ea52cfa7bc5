package com.sollevel.visibility;

public interface IAppInForegroundListener
{
	void onAppInForeground();
}
