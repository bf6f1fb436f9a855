package com.norlerio.gamecenter.funcs;

import android.content.Intent;
import android.net.Uri;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Apps {
	public static void GetDetail(String _pkg_name)
	{
		Cocos2dxActivity.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + _pkg_name)));
	}
}
