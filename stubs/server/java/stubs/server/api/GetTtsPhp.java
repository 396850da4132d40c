// Stands in for the PHP page et/getTts.php?lang=&text=[&<extra>]&syscode= (the read-out audio that
// MainActivity.playTts plays, UiHelper.buildTtsUrl): a WAV (8 kHz, 8-bit mono) with one tone per
// word of text, its pitch from the word, and a short pause after each, so a longer text plays
// longer. No speech engine stands behind it. A missing text is refused.
package stubs.server.api;

import java.io.ByteArrayOutputStream;
import stubs.server.Answer;
import stubs.server.Api;
import stubs.server.Refusal;
import stubs.server.Request;

public class GetTtsPhp implements Api {
    static final int RATE = 8000;

    public String name() { return "/et/getTts.php"; }

    public Object answer(Request q) throws Refusal {
        String text = q.str("text").trim();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        for (String word : text.split("\\s+")) {
            double freq = 300 + Math.floorMod(word.hashCode(), 500);
            for (int i = 0; i < RATE / 5; i++) pcm.write(128 + (int) (60 * Math.sin(2 * Math.PI * freq * i / RATE)));
            for (int i = 0; i < RATE / 10; i++) pcm.write(128);
        }
        return Answer.of("audio/wav", wav(pcm.toByteArray()));
    }

    /** The samples under a RIFF/WAVE header. */
    static byte[] wav(byte[] samples) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        le(out, 36 + samples.length, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2);          // PCM
        le(out, 1, 2);          // mono
        le(out, RATE, 4);
        le(out, RATE, 4);       // bytes a second
        le(out, 1, 2);          // block align
        le(out, 8, 2);          // bits a sample
        out.writeBytes("data".getBytes());
        le(out, samples.length, 4);
        out.writeBytes(samples);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((v >> (8 * i)) & 0xff);
    }
}
