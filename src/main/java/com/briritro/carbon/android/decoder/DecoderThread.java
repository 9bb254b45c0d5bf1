package com.briritro.carbon.android.decoder;

import com.briritro.carbon.android.cache2.AppLog;
import com.briritro.carbon.android.cache2.LogCategory;

import junit.framework.Assert;

/**
 * Waits for a non-empty batch, then decodes it, and repeats until a stop is requested.
 */
class DecoderThread implements Runnable {
    
    final ImageDecoder decoder;
    
    DecoderThread(ImageDecoder decoder) {
        this.decoder = decoder;
    }
    
    @Override
    public void run() {
        AppLog.logUnfiltered("decoder", "Decoder thread started");
        while(true) {
            
            // Wait till new batch is ready
            BatchQueue batch;
            synchronized(decoder.lock) {
                while((decoder.batch == null) || (decoder.batch.isEmpty())) {
                    // A stop requested while no batch is pending ends the thread here.
                    if(decoder.stopRequested) {
                        AppLog.logError(LogCategory.Decoder, "Decoder thread has been ordered to stop. Exiting loop...");
                        return;
                    }
                    AppLog.logWarning(LogCategory.Decoder, "Waiting for batch...");
                    try {
                        // wait releases decoder.lock. After waking, a pause is honoured before the
                        // batch is checked again.
                        decoder.lock.wait();
                        decoder.awaitResume();
                    }
                    catch(InterruptedException ex) {
                        AppLog.logDebug(LogCategory.Decoder, "InterruptedException while waiting for batch");
                    }
                }
                batch = decoder.batch;
                AppLog.logWarning(LogCategory.Decoder, "New batch found");
            }
            
            // sanity check
            Assert.assertNotNull(batch);
            
            // exit point
            boolean stopRequested_snapshot;
            // Stop is checked again once a batch is in hand, so no batch is decoded after a stop
            // has been seen here.
            synchronized(decoder.lock) {
                stopRequested_snapshot = decoder.stopRequested;
            }
            if(stopRequested_snapshot) {
                AppLog.logError(LogCategory.Decoder, "Decoder thread has been ordered to stop. Exiting loop...");
                break;
            }
            
            // Load batch
            decoder.decodeBatch(batch);
        }
    }
}
