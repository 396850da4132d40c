/*
 * Holds, in the same Object-typed fields, either a block decoder's scratch arrays or a set of view
 * references, depending on which constructor built it. The int constructor allocates six tables of
 * 258 entries, byte and count tables of 256 entries and a block buffer. The two view constructors
 * store widgets supplied by the caller, and the getters at the end read three fields back in their
 * view role. Callers must cast each field to what its constructor stored; casting a field to the
 * other kind throws ClassCastException.
 */
package app.binding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public final class BlockDecoderState {
    public final Object base;
    public final Object blockBuffer;
    public final Object blockBytes;
    public final Object byteCounts;
    public final Object cumulative;
    public final Object limit;
    public final Object minLens;
    public final Object perm;
    public final Object selectorList;
    public final Object seqToUnseq;
    public final Object tempBytes;
    public final Object unseqToSeq;
    public final Object usedFlags;
    /**
     * currentState is the only non-final field, and the int constructor never assigns it, so an
     * array-built object leaves it null.
     */
    public Object currentState;
    public final Object codeLengths;

    // Allocates the work arrays; the block buffer holds blockSize * 100000 bytes.
    public BlockDecoderState(int blockSize) {
        this.usedFlags = new boolean[256];
        this.seqToUnseq = new byte[256];
        this.blockBytes = new byte[18002];
        this.tempBytes = new byte[18002];
        this.byteCounts = new int[256];
        this.limit = new int[6][258];
        this.base = new int[6][258];
        this.perm = new int[6][258];
        this.minLens = new int[6];
        this.cumulative = new int[257];
        this.unseqToSeq = new char[256];
        this.codeLengths = new char[6][258];
        this.selectorList = new byte[6];
        // The size is computed in int arithmetic: blockSize 9 gives 900000 bytes, and a negative
        // blockSize throws NegativeArraySizeException before the object exists.
        this.blockBuffer = new byte[blockSize * 100000];
    }

    /**
     * Stores the fifteen views as given, including currentState, which the int constructor leaves
     * unset.
     */
    public BlockDecoderState(ImageView usedFlags, TextView blockBytes, LinearLayout base, LinearLayout perm, ScrollView selectorList, ImageView seqToUnseq, TextView tempBytes, LinearLayout minLens, ImageView currentState, TextView byteCounts, LinearLayout cumulative, LinearLayout unseqToSeq, ImageView blockBuffer, TextView limit, LinearLayout codeLengths) {
        this.usedFlags = usedFlags;
        this.blockBytes = blockBytes;
        this.base = base;
        this.perm = perm;
        this.selectorList = selectorList;
        this.seqToUnseq = seqToUnseq;
        this.tempBytes = tempBytes;
        this.minLens = minLens;
        this.currentState = currentState;
        this.byteCounts = byteCounts;
        this.cumulative = cumulative;
        this.unseqToSeq = unseqToSeq;
        this.blockBuffer = blockBuffer;
        this.limit = limit;
        this.codeLengths = codeLengths;
    }

    /**
     * In this role minLens is the only trailing LinearLayout and blockBuffer is a TextView, which
     * are the types the getters below hand out as Object.
     */
    public BlockDecoderState(ImageView usedFlags, LinearLayout base, LinearLayout perm, TextView blockBytes, TextView tempBytes, TextView byteCounts, TextView limit, TextView seqToUnseq, TextView cumulative, TextView unseqToSeq, TextView codeLengths, TextView selectorList, TextView currentState, TextView blockBuffer, LinearLayout minLens) {
        this.usedFlags = usedFlags;
        this.base = base;
        this.perm = perm;
        this.blockBytes = blockBytes;
        this.tempBytes = tempBytes;
        this.byteCounts = byteCounts;
        this.limit = limit;
        this.seqToUnseq = seqToUnseq;
        this.cumulative = cumulative;
        this.unseqToSeq = unseqToSeq;
        this.codeLengths = codeLengths;
        this.selectorList = selectorList;
        this.currentState = currentState;
        this.blockBuffer = blockBuffer;
        this.minLens = minLens;
    }
    // The route search keyboard role (the constructor whose second argument is a LinearLayout):
    // minLens holds the keyboard's root and blockBuffer its cancel label.
    public Object getKeyboardRouteSearchView() {
        return minLens;
    }

    public Object getCancelButton() {
        // This getter and getKeyboardRouteSearchCancelLabel both return blockBuffer, so they
        // always yield the same object.
        return blockBuffer;
    }

    public Object getKeyboardRouteSearchCancelLabel() {
        return blockBuffer;
    }
}
