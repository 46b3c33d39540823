/*
 * Resolves one symbol string through the master user's portfolio and reports the result to a
 * listener on the Swing event thread. run reads the input, asks the portfolio to resolve its
 * subscribe string, and the inner SymbolResolveListener receives the answer, possibly retrying
 * once as an option, then fills ResolvedData and calls fireDataReady. The shared data and listener
 * fields are cleared by dispose, and every step checks the disposed flag first, so nothing fires
 * after disposal and at most one result is delivered.
 */
package com.rentazo.fa.view.oc;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.event.ObjectReadyListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

/**
 * Helper object that is used in a thread to resolve symbols for the Option Chain Canvas
 */
public class OCResolveHelperThread extends Thread {

   public static final int SUCCESS = 0;
   
   public static final int ERROR = -1;
   
   private ObjectReadyListener<String> listener = null;
   
   private ResolvedData data = new ResolvedData();
   
   private AtomicBoolean disposed = new AtomicBoolean(false);
   
   public static final class ResolvedData {
      
      public String inSymbolStr = null;
      
      public String resolvedStr = null;
      
      public SymbologyInfo resolvedSymbologyInfo = null;
      
      public SymbolData underlierSymbolData = null;
      
      public SymbolData optionSymbolData = null;
      
      public OptionData optionData = null;
      
      public int ccode = SUCCESS;
      
      public String errorMsg = null;
      
      
      /**
       * Prefers the option symbol data, then the underlier, then resolvedStr; a null or empty
       * result falls back to the input, so with both symbol datas null and resolvedStr "" the
       * original inSymbolStr is returned.
       */
      public String getResolvedSymbolSubscribeString() {
         String resolvedSymbolStr = "";
         
         if (optionSymbolData != null) {
            resolvedSymbolStr = optionSymbolData.getSubscribedSymbolString();
         }
         else if (underlierSymbolData != null) {
            resolvedSymbolStr = underlierSymbolData.getSubscribedSymbolString();
         }
         else {
            resolvedSymbolStr = resolvedStr;
         }
         
         if (resolvedSymbolStr == null || resolvedSymbolStr.length() == 0) {
            resolvedSymbolStr = inSymbolStr;
         }
         
         return resolvedSymbolStr;
      }
      
   }
   
   
	public OCResolveHelperThread(String symbolStr, ObjectReadyListener<String> listener) {
		super();
		
		this.listener = listener;

		data.inSymbolStr = symbolStr;
	}
	

	public void run() {
	   if (disposed.get()) {
	      return;
	   }
	   
	   String symbol = data.inSymbolStr;
	   if (symbol == null || symbol.length() == 0) {
         //nothing to resolve
         fireDataReady(OCResolveHelperThread.SUCCESS, null);
      }
	   else {
	      resolveSymbol(symbol);
	   }
	}

	
	/**
	 * Dispose all of objects owned by this model
	 */
	public void dispose() {
	   // compareAndSet lets only the first call clear the fields; later calls do nothing.
	   if (disposed.compareAndSet(false, true)) {
	      listener = null;
	      data = null;
	   }
	}
	
	private void fireDataReady(int ccode, String error) {
	   if (disposed.get()) {
         return;
      }
	   
	   // Local copies keep the data and listener reachable for the queued Runnable after dispose
	   // nulls the fields below.
	   final ResolvedData tmpData = data;
      final ObjectReadyListener<String> tmpListener = listener;
      
	   final int status = ccode;
      
      if (tmpListener != null && tmpData != null) {
         tmpData.ccode = ccode;
         tmpData.errorMsg = error;

         if (error != null && error.length() > 0) {
            StringOut.println(error);
         }
         
	      StringOut.println("Resolve Option Helper - fire data ready");
	      
	      SwingUtilities.invokeLater(new Runnable() {
			
				@Override
				public void run() {
				   // Runs later on the event thread, reading the subscribe string at that time
				   // rather than now.
				   tmpListener.objectReady(tmpData.getResolvedSymbolSubscribeString(), status);				   
				}
			});
      }
	   
	   // Disposing after the first fire makes any later fireDataReady or symbolResolved call
	   // return without effect.
	   dispose();
	}

	
	private void resolveSymbol(String symbol) {
	   if (disposed.get()) {
         return;
      }
      
      String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
      
      SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
      
      StringOut.println("Resolve Option Helper - resolving symbol: " + symbologyInfo.getSubscribedString());
      
      SymbolResolveListener listener = new SymbolResolveListener(symbologyInfo);

      UserData.getMasterUser().getPortfolio().resolveSymbol(symbologyInfo, listener);
	}
	
	private class SymbolResolveListener implements NSymbolResolveListener {

		final SymbologyInfo origSymbologyInfo;
		
		/**
		 * Guards the option retry so a second 4352 result is reported instead of retried again.
		 */
		private boolean inPossibleOptionPass = false;
		
		
		public SymbolResolveListener(SymbologyInfo symbologyInfo) {
			origSymbologyInfo = symbologyInfo;
		}
		
		public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {
		   boolean ready = true;
		   
			// On error code 4352, a symbol that may be an option is resolved once more as type "O"
			// from a copy of the original info, with this same listener, and ready is cleared so
			// nothing is reported yet.
			if (error == 4352) {
				if (!inPossibleOptionPass && SymbolDataUtil.isPossiblyAnOption(symbologyInfo)) {
					//do one more try to see if it's an option
					SymbologyInfo tmpInfo = new SymbologyInfo(origSymbologyInfo);
					tmpInfo.setSymbolType("O");
					inPossibleOptionPass = true;
					ready = false;
					UserData.getMasterUser().getPortfolio().resolveSymbol(tmpInfo, this);
				}
			}
			else if (error == 0) {
				// On success the exchange code and option type are copied into the original info;
				// any other error code skips this and is still reported below as SUCCESS with the
				// info unchanged.
				if (tSymInfo != null) {
					origSymbologyInfo.setExchangeCode(tSymInfo.getExchangeInt());
					if (tSymInfo.isOption()) {
						origSymbologyInfo.setSymbolType("O");
					}
				}
			}
			
			// Read once because dispose can null the field from another thread.
			final ResolvedData tmpData = data;
			if (ready && tmpData != null) {
				tmpData.resolvedStr = origSymbologyInfo.getSubscribedString();
				tmpData.resolvedSymbologyInfo = origSymbologyInfo;
				
		      fireDataReady(SUCCESS, null);
			}
		}
	}
}
