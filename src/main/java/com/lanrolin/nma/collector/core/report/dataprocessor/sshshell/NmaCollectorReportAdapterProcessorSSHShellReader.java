package com.lanrolin.nma.collector.core.report.dataprocessor.sshshell;

import com.lanrolin.nma.collector.common.sshshell.NmaCollectorSSHShellReader;

public class NmaCollectorReportAdapterProcessorSSHShellReader extends NmaCollectorSSHShellReader {
    /**
     * Reads the buffer and then clears it, so each call handles only new data.
     */
    public void dealMsg() {
        // received data is currently discarded
        getBytes();
        this.getBo();

        clearBuffer();
        return;
    }

}
