package com.telsario.huanreader.receive;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FinishActivityReceiver extends BroadcastReceiver
{

    private Activity mAct;

    public FinishActivityReceiver(Activity act)
    {
        mAct = act;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if ("pay_result_broadcast".equals(intent.getAction()))
        {
            String resultCode = intent.getStringExtra("pay_result");
            if ("9000".equals(resultCode))
            {
                mAct.finish();
            }
        }
    }
}
