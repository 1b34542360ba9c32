/*
 * Holds one settings class per barcode symbology. Each class has public fields a caller fills in
 * and a saveProperties method that writes them out through Decoder.setConfig, keyed by the
 * SymbologyType name. Every class sends its enabled flag as 1 or 0. The Code 39, Interleaved 2 of
 * 5 and MSI classes can also send a checksum mode tagged with CodeType.SymbologyChecksum and keep
 * the returned value in setResult. Field changes are not passed on until saveProperties runs.
 */
package com.raldemex;

import android.util.Log;

import com.syrevio.Decoder;

public final class Symbologies {
    /**
     * Log tag used by the checksum classes for their checksum and setResult lines.
     */
    public static final String TAG = Symbologies.class.getSimpleName();

    public Symbologies() {
    }

    /**
     * Checksum modes. getCode supplies the value sent as the third argument of the three-argument
     * setConfig call: 0, 1 or 2 in declaration order.
     */
    public static enum SymbologyPropertiesChecksum {
        DECODE_ALL_CHECKSUM_ENABLE(0),
        DECODE_ONLY_CHECKSUM_ENABLE(1),
        DECODE_ONLY_CHECKSUM_DIABLE(2);

        private int code;

        private SymbologyPropertiesChecksum(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }

    public static class AztecProperties implements SymbologyProperties {
        /**
         * Defaults to false, so a fresh instance saved without changes sends ("AZTEC", 0).
         */
        public boolean enabled = false;

        public void saveProperties() {
            // The boolean is sent as an int: true becomes 1 and false becomes 0.
            Decoder.setConfig(SymbologyType.SymbologyType_Aztec.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    public static class Code11Properties implements SymbologyProperties {
        public boolean enabled = false;

        boolean setResult = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_Code11.getSymbologyName(), enabled ? 1 : 0);

        }

    }

    /**
     * Only an enabled flag; saving sends ("C128", 1) or ("C128", 0).
     */
    public static class Code128Properties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_Code128.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    public static class Code39Properties implements SymbologyProperties {
        public boolean enabled = false;
        /**
         * Null by default, which makes saveProperties skip the checksum call and send only the
         * enable flag.
         */
        public SymbologyPropertiesChecksum checksum = null;

        /**
         * Holds the return of the most recent checksum setConfig call; it keeps its earlier value,
         * initially false, when checksum is null.
         */
        boolean setResult = false;

        public void saveProperties() {
            // The enable flag is sent first on every save, before any checksum mode.
            Decoder.setConfig(SymbologyType.SymbologyType_Code39.getSymbologyName(), enabled ? 1 : 0);
            // The null check lets callers change the enable flag without also choosing a checksum
            // mode.
            if (this.checksum != null) {
                Log.e(TAG, "checksum:" + checksum.getCode());
                // Example: checksum DECODE_ONLY_CHECKSUM_ENABLE sends setConfig("C39", 2, 1),
                // where 2 is the SymbologyChecksum code type and 1 is the mode code.
                this.setResult = Decoder.setConfig(SymbologyType.SymbologyType_Code39.getSymbologyName(), CodeType.SymbologyChecksum.getCodeType(), checksum.getCode());
            }
            // Logged even when no checksum was sent, so it then shows the previous or default
            // false result.
            Log.e(TAG, "setResult:C39:" + setResult);
        }

    }

    public static class Code93Properties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_Code93.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    public static class CodabarProperties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_Codabar.getSymbologyName(), enabled ? 1 : 0);
        }
    }

    /**
     * Only an enabled flag; saving sends ("DATA MATRIX", 1) or ("DATA MATRIX", 0).
     */
    public static class DataMatrixProperties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_DataMatrix.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    public static class EAN13Properties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_EAN13.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    public static class EAN8Properties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_EAN8.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    public static class GS1DataBarProperties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_GS1DataBar.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    public static class HanXinProperties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_HanXin.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    public static class Interleaved2of5Properties implements SymbologyProperties {
        public boolean enabled = false;
        /**
         * Same contract as in Code39Properties: leaving this null skips the checksum call.
         */
        public SymbologyPropertiesChecksum checksum = null;
        boolean setResult = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_Interleaved2of5.getSymbologyName(), enabled ? 1 : 0);
            if (this.checksum != null) {
                Log.e(TAG, "checksum:" + checksum.getCode());
                // Example: DECODE_ALL_CHECKSUM_ENABLE sends setConfig("I25", 2, 0).
                this.setResult = Decoder.setConfig(SymbologyType.SymbologyType_Interleaved2of5.getSymbologyName(), CodeType.SymbologyChecksum.getCodeType(), checksum.getCode());
            }
            Log.e(TAG, "setResult:I25:" + setResult);
        }
    }

    public static class MSIProperties implements SymbologyProperties {
        public boolean enabled = false;
        public SymbologyPropertiesChecksum checksum = null;
        boolean setResult = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_MSI.getSymbologyName(), enabled ? 1 : 0);
            if (this.checksum != null) {
                Log.e(TAG, "checksum:" + checksum.getCode());
                // Example: DECODE_ONLY_CHECKSUM_DIABLE sends setConfig("MSI", 2, 2).
                this.setResult = Decoder.setConfig(SymbologyType.SymbologyType_MSI.getSymbologyName(), CodeType.SymbologyChecksum.getCodeType(), checksum.getCode());
            }
            // As with the other checksum classes, setResult is logged whether or not the checksum
            // call ran this time.
            Log.e(TAG, "setResult:MSI:" + setResult);
        }
    }

    public static class Matrix2of5Properties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_Matrix2of5.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    /**
     * Only an enabled flag; saving sends ("MAXICODE", 1) or ("MAXICODE", 0).
     */
    public static class MaxiCodeProperties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_MaxiCode.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    public static class MicroPDF417Properties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_MicroPDF417.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    public static class PDF417Properties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_PDF417.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    public static class QRProperties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_QR.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    public static class Straight2of5Properties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_Straight2of5.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    /**
     * Only an enabled flag, keyed by "UPC-A"; UPCEProperties below sends the same flag under the
     * separate "UPC-E" key.
     */
    public static class UPCAProperties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_UPCA.getSymbologyName(), enabled ? 1 : 0);
        }

    }

    public static class UPCEProperties implements SymbologyProperties {
        public boolean enabled = false;

        public void saveProperties() {
            Decoder.setConfig(SymbologyType.SymbologyType_UPCE.getSymbologyName(), enabled ? 1 : 0);
        }

    }
}
