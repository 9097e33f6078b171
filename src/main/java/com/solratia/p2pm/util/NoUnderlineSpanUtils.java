/*
 * An UnderlineSpan whose draw-state update turns underlining off, so wrapped text shows none.
 */
package com.solratia.p2pm.util;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class NoUnderlineSpanUtils extends UnderlineSpan {
	
	 @Override 
	 public void updateDrawState(TextPaint ds) { 
        ds.setUnderlineText(false);// 设置不要下划线  
      }
 	
}
