/*
 * Callback for the object a_3 that turns error and progress events into Messages posted to the
 * Handler a_3.n, with what codes 6, 2 and 1. Progress results are passed to a_3.g. The first time
 * a_3.g.a(a_3.j) returns true, the k flag latches and the block after it runs once.
 */
package com.iflytek.cloud.speech.a;

import android.os.Bundle;
import android.os.Message;

import com.iflytek.cloud.b.d.b_2;
import com.iflytek.cloud.speech.SpeechError;

import java.io.IOException;
import java.util.ArrayList;

final class d implements b_2
{
  final c.a a_3;

  d(c.a session)
  {
    a_3 = session;
  }

  @Override
  public void a(SpeechError error)
  {
    // A null error or a null a_3.h skips both the post and the a_3.f.e() call.
    if ((a_3.h == null) || (error == null))
      return;
    Message.obtain(a_3.n, 6, error).sendToTarget();
    a_3.f.e();
  }

  @Override
  public void a(ArrayList results, int percent, int beginPos, int endPos, String spellInfo)
  {
    Bundle bundle = new Bundle();
    bundle.putInt("percent", percent);
    bundle.putInt("begpos", beginPos);
    bundle.putInt("endpos", endPos);
    bundle.putString("spellinfo", spellInfo);
    // Progress is posted only when a_3.h is set, but the results are passed on either way.
    if (a_3.h != null)
      Message.obtain(a_3.n, 2, bundle).sendToTarget();
    try
    {
      a_3.g.a(results, percent, beginPos, endPos);
      if (percent >= 100)
        a_3.g.b();
      // k latches to true, so this block runs at most once however much more progress arrives.
      if ((!a_3.k) && (a_3.g.a(a_3.j)))
      {
        a_3.k = true;
        a_3.f.a(a_3.g, a_3.m);
        if (a_3.h != null)
          Message.obtain(a_3.n, 1).sendToTarget();
      }
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      // An IOException is posted with what 6 as a SpeechError with code 20010, and then a_3 is
      // cancelled.
      Message.obtain(a_3.n, 6, new SpeechError(20010)).sendToTarget();
      a_3.cancel();
    }
  }
}
