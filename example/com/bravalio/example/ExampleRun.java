/*
 * A Robolectric test that starts a PlatformServer and launches ExampleGameActivity with the
 * server's URL in the intent. It prints the rows of both lists, then taps one row in each list.
 * After each tap it polls until a pay result arrives and prints the latest toast and that result.
 * The server is stopped at the end of run.
 */
package com.bravalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.pay.model.PayGroup;
import com.bravalio.platform.stub.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the example game under Robolectric against the stand-in platform server, taps a row of
 * each list and prints what the player sees.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        PlatformServer server = new PlatformServer(0);
        Intent intent = new Intent().putExtra("platformURL", server.url());
        // setup() carries the activity through onCreate to the resumed state, so both lists exist
        // before they are read.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class, intent).setup().get();
        printRows("Default methods", game.defaultList);
        printRows("All methods", game.allList);

        // The taps run one after another. Each counts results afresh, so the second tap's starting
        // count includes the first tap's result.
        tap(game, game.defaultList, 0);
        tap(game, game.allList, 1);
        server.stop();
    }

    /**
     * The size of results is read first so a new result can be told apart from old ones. The loop
     * waits at most 500 rounds of 20 ms, about 10 seconds. Each round it idles the main looper, so
     * callbacks posted to the UI thread get to run. It stops early once results grows.
     */
    private static void tap(ExampleGameActivity game, ListView list, int position) throws InterruptedException {
        int before = game.results.size();
        // getView with a null convertView builds a fresh row only to read its first text, which is
        // printed as the tap label.
        String rowText = texts(list.getAdapter().getView(position, null, list)).get(0);
        System.out.println("\nTapped: " + rowText.replace('\n', ' '));
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        for (int i = 0; i < 500 && game.results.size() == before; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast count and text cover the whole run, so after the second tap this may still
        // show the first tap's toast.
        System.out.println("  toast: " + (ShadowToast.shownToastCount() == 0 ? "(none)" : ShadowToast.getTextOfLatestToast()));
        // Only the first result added after this tap is printed; if none was added, it prints
        // (none).
        System.out.println("  pay result: " + (game.results.size() > before ? game.results.get(before) : "(none)"));
    }

    private static void printRows(String title, ListView list) {
        System.out.println(title + ":");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            java.util.List<String> texts = texts(list.getAdapter().getView(i, null, list));
            Object item = list.getAdapter().getItem(i);
            // An item that is a PayGroup with more than one method gets a "[code group]" prefix;
            // with the example data only the cards group qualifies. Every other item gets no
            // prefix.
            String group = item instanceof PayGroup && ((PayGroup) item).getMethods().size() > 1 ? "[" + ((PayGroup) item).getGroupCode() + " group] " : "";
            System.out.println("  " + group + String.join(" | ", texts).replace('\n', ' '));
        }
    }

    /**
     * Walks the view depth first: the view's own text comes first, then each child subtree in
     * child order. A view that is neither a TextView nor a ViewGroup gives an empty list.
     */
    private static java.util.List<String> texts(View view) {
        java.util.List<String> texts = new java.util.ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
