/*
 * Registers app-indexing view actions with the Google API client for the app as a whole and for
 * each slot machine. onCreate builds the client, and onStart connects it and starts one action for
 * the app and one per machine. onStop ends the same set of actions, then disconnects. The machine
 * titles and web URLs are parallel arrays walked by a single index, so the calls expect onCreate
 * before onStart, and onStart before onStop.
 */
package com.renbevo.plugins;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.unity3d.player.UnityPlayer;

public class AppIndexingPlugin extends UnityPlugin {

    /**
     * Created lazily by instance() and shared by every caller, so mClient lives on this one
     * object.
     */
    private static AppIndexingPlugin instance;

    /**
     * Null until onCreate runs. onStart and onStop dereference it, so they rely on onCreate having
     * run first.
     */
    private GoogleApiClient mClient;

    /**
     * The app deep link passed as the app URI of every action, both the app-level one and each
     * machine's.
     */
    static final Uri APP_URI = Uri.parse("android-app://com.mirelor.hotvegas.slots.vegas.android.free/superlucky/games.example");

    /**
     * Web counterpart used only by the app-level action. The machine actions use their own entries
     * from machineWebUrls.
     */
    static final Uri WEB_URL = Uri.parse("http://games.example/app");

    /**
     * Title of the app-level action. onStart and onStop both use it, so the started and ended
     * actions carry the same title.
     */
    private String title = "Hot Vegas Slots";

    /**
     * Entry i names the machine whose web URL is machineWebUrls[i]. The loops bound on this
     * array's length, so adding a title without a matching URL at the same index breaks the
     * pairing.
     */
    private String[] machineTitles = {"Hot Vegas Slots - VenetianRiches",
        "Hot Vegas Slots - ZeussRule",
        "Hot Vegas Slots - ClassicSlots",
        "Hot Vegas Slots - ZooTrip",
        "Hot Vegas Slots - WingsOfIsis",
        "Hot Vegas Slots - PaddysFortune",
        "Hot Vegas Slots - QueenOfDragons",
        "Hot Vegas Slots - ShelterPets",
        "Hot Vegas Slots - Monumental",
        "Hot Vegas Slots - HouseOfMaiko",
        "Hot Vegas Slots - ElvenFantasy",
        "Hot Vegas Slots - Sushi7",
        "Hot Vegas Slots - WheelOfFantasy",
        "Hot Vegas Slots - WildGame",
        "Hot Vegas Slots - OrderUp",
        "Hot Vegas Slots - BonnieClyde",
        "Hot Vegas Slots - WingsOfThePhoenix",
        "Hot Vegas Slots - LuckyLincolns",
        "Hot Vegas Slots - FidosFortune",
        "Hot Vegas Slots - RioNights",
        "Hot Vegas Slots - PandaPlay",
        "Hot Vegas Slots - TheKrakenUnleashed",
        "Hot Vegas Slots - CaesarsParadise",
        "Hot Vegas Slots - HattersTeaTime",
        "Hot Vegas Slots - IceCreamStand",
        "Hot Vegas Slots - PlunderDownUnder",
        "Hot Vegas Slots - CasinoReels",
        "Hot Vegas Slots - MagicShow",
        "Hot Vegas Slots - BarnBillions",
        "Hot Vegas Slots - BlueBadges",
        "Hot Vegas Slots - StarSpangledBanner",
        "Hot Vegas Slots - JackpotJewels",
        "Hot Vegas Slots - ParisianPatisserie",
        "Hot Vegas Slots - GoldRush",
        "Hot Vegas Slots - BirdBucks",
        "Hot Vegas Slots - TheKingpin",
        "Hot Vegas Slots - BlazingWest",
        "Hot Vegas Slots - GrecianGoddesses",
        "Hot Vegas Slots - LittleMermaid",
        "Hot Vegas Slots - SherlocksQuest",
        "Hot Vegas Slots - MonetsGarden",
        "Hot Vegas Slots - SteamshipSagas",
        "Hot Vegas Slots - SeasonsRiches",
        "Hot Vegas Slots - TheVillains",
        "Hot Vegas Slots - GreatRaceSpins",
        "Hot Vegas Slots - GoddessOfSpring",
        "Hot Vegas Slots - PlayBall",
        "Hot Vegas Slots - VivaComida",
        "Hot Vegas Slots - SafariSpins",
        "Hot Vegas Slots - RivalsRoundTable",
        "Hot Vegas Slots - CelestialBeings",
        "Hot Vegas Slots - CupidsCharm",
        "Hot Vegas Slots - SuperForce",
        "Hot Vegas Slots - Tarzan",
        "Hot Vegas Slots - MaraudersLoot",
        "Hot Vegas Slots - BountyBlossoms"};

    /**
     * Parallel to machineTitles, with one URL per title in the same order. Each URL differs only
     * in its g query parameter, which is passed through unchanged by Uri.parse.
     */
    private String[] machineWebUrls = {"http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiVmVuZXRpYW5SaWNoZXMifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiWmV1c3NSdWxlIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiQ2xhc3NpY1Nsb3RzIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiWm9vVHJpcCJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiV2luZ3NPZklzaXMifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiUGFkZHlzRm9ydHVuZSJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiUXVlZW5PZkRyYWdvbnMifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiU2hlbHRlclBldHMifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiTW9udW1lbnRhbCJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiSG91c2VPZk1haWtvIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiRWx2ZW5GYW50YXN5In0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiU3VzaGk3In0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiV2hlZWxPZkZhbnRhc3kifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiV2lsZEdhbWUifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiT3JkZXJVcCJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiQm9ubmllQ2x5ZGUifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiV2luZ3NPZlRoZVBob2VuaXgifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiTHVja3lMaW5jb2xucyJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiRmlkb3NGb3J0dW5lIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiUmlvTmlnaHRzIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiUGFuZGFQbGF5In0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiVGhlS3Jha2VuVW5sZWFzaGVkIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiQ2Flc2Fyc1BhcmFkaXNlIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiSGF0dGVyc1RlYVRpbWUifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiSWNlQ3JlYW1TdGFuZCJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiUGx1bmRlckRvd25VbmRlciJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiQ2FzaW5vUmVlbHMifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiTWFnaWNTaG93In0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiQmFybkJpbGxpb25zIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiQmx1ZUJhZGdlcyJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiU3RhclNwYW5nbGVkQmFubmVyIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiSmFja3BvdEpld2VscyJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiUGFyaXNpYW5QYXRpc3NlcmllIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiR29sZFJ1c2gifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiQmlyZEJ1Y2tzIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiVGhlS2luZ3BpbiJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiQmxhemluZ1dlc3QifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiR3JlY2lhbkdvZGRlc3NlcyJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiTGl0dGxlTWVybWFpZCJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiU2hlcmxvY2tzUXVlc3QifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiTW9uZXRzR2FyZGVuIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiU3RlYW1zaGlwU2FnYXMifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiU2Vhc29uc1JpY2hlcyJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiVGhlVmlsbGFpbnMifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiR3JlYXRSYWNlU3BpbnMifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiR29kZGVzc09mU3ByaW5nIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiUGxheUJhbGwifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiVml2YUNvbWlkYSJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiU2FmYXJpU3BpbnMifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiUml2YWxzUm91bmRUYWJsZSJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiQ2VsZXN0aWFsQmVpbmdzIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiQ3VwaWRzQ2hhcm0ifQ%3d%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiU3VwZXJGb3JjZSJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiVGFyemFuIn0%3d",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiTWFyYXVkZXJzTG9vdCJ9",
        "http://games.example/?g=eyJ2Ijo1LCJleHBpcmVzIjosInNjZW5lIjoiQm91bnR5Qmxvc3NvbXMifQ%3d%3d"};

    /**
     * Private so that instances come only through instance(), which sets the log tag once.
     */
    private AppIndexingPlugin() {
        TAG = "AppIndexingPlugin";
    }

    public static AppIndexingPlugin instance() {
        if (instance == null)
        {
            instance = new AppIndexingPlugin();
        }
        return instance;
    }

    /**
     * The client is built from the application context rather than the activity and only adds the
     * App Index API. It is not connected here.
     */
    @Override
    public void onCreate(Activity activity, UnityPlayer player) {

        super.onCreate(activity, player);
        mClient = new GoogleApiClient.Builder(activity.getApplicationContext()).addApi(AppIndex.APP_INDEX_API).build();
    }

    /**
     * Calls super first, then connects and starts the app-level action before the per-machine
     * ones.
     */
    @Override
    public void onStart() {
        super.onStart();
        // connect on a GoogleApiClient returns without waiting for the connection, and the start
        // calls follow straight after it.
        mClient.connect();
        // The app-level action pairs title and WEB_URL with APP_URI. onStop rebuilds an action
        // from the same values to end it.
        Action viewAction = Action.newAction(Action.TYPE_VIEW, title, WEB_URL, APP_URI);
        AppIndex.AppIndexApi.start(mClient, viewAction);
        // One start call per machine. For example, index 2 pairs the third title with the third
        // URL, both under the same APP_URI.
        for (int i = 0; i < machineTitles.length; i++) {
            Action machineViewAction = Action.newAction(Action.TYPE_VIEW, machineTitles[i], Uri.parse(machineWebUrls[i]), APP_URI);
            AppIndex.AppIndexApi.start(mClient, machineViewAction);
        }
    }

    /**
     * Mirrors onStart in reverse role: it ends every action that onStart began, then disconnects,
     * then calls super last.
     */
    @Override
    public void onStop() {

        // Ends the app-level action by rebuilding it from the same title and URIs that onStart
        // used, rather than keeping the started object.
        Action viewAction = Action.newAction(Action.TYPE_VIEW, title, WEB_URL, APP_URI);
        AppIndex.AppIndexApi.end(mClient, viewAction);
        // The same index walk as onStart, so the ended actions match the started ones pair for
        // pair as long as the two arrays stay aligned.
        for (int i = 0; i < machineTitles.length; i++) {
            Action machineViewAction = Action.newAction(Action.TYPE_VIEW, machineTitles[i], Uri.parse(machineWebUrls[i]), APP_URI);
            AppIndex.AppIndexApi.end(mClient, machineViewAction);
        }
        // Disconnects only after every end call has been issued on the still-connected client.
        mClient.disconnect();
        super.onStop();
    }
}
