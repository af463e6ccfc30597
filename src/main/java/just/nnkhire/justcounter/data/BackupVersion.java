/*
 * Serializable holder for a single int backup version; @Keep stops the shrinker from renaming or
 * removing it.
 */
package just.nnkhire.justcounter.data;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
class BackupVersion implements Serializable {
    private int version;

    public BackupVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
