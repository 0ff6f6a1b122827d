/*
 * Robolectric tests for small helpers: a ViewModel factory built from initializers, a maker of
 * main-looper Handlers, a store that reads a saved Google sign-in account from shared preferences,
 * and resource lookups. Each test builds its own object and checks what it returns.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import app.mainhandler.MainHandlerFactory;
import app.viewmodel.ViewModelInitializers;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import kotlin.jvm.JvmClassMappingKt;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import resources.ResourceHelper;
import signin.SignInAccountStore;

@RunWith(RobolectricTestRunner.class)
public class LibrariesTest {

    public static class Model extends ViewModel {
    }

    public static class Other extends ViewModel {
    }

    @Test
    public void viewModelInitializers() {
        ViewModelInitializers initializers = new ViewModelInitializers();
        // Registers a lambda for Model only, keyed by its Kotlin class, and leaves Other without
        // one.
        initializers.addInitializer(JvmClassMappingKt.getKotlinClass(Model.class), scope -> new Model());
        ViewModelProvider provider = new ViewModelProvider(new ViewModelStore(), initializers.build());
        assertNotNull(provider.get(Model.class));
        // A class with no initializer makes the factory throw IllegalArgumentException, which the
        // provider passes on.
        assertThrows(IllegalArgumentException.class, () -> provider.get(Other.class));
    }

    @Test
    public void mainHandlerFactory() {
        Looper looper = Looper.getMainLooper();
        // true asks for an asynchronous handler; the handler must run on the looper it was given.
        Handler async = MainHandlerFactory.createHandler(looper, true);
        assertSame(looper, async.getLooper());
        // Messages sent through an asynchronous handler are flagged asynchronous, so sync barriers
        // do not hold them back; the other handler leaves the flag off.
        assertTrue(sent(async).isAsynchronous());
        assertFalse(sent(MainHandlerFactory.createHandler(looper, false)).isAsynchronous());
        // The shared main handler also runs on the main looper.
        assertSame(looper, MainHandlerFactory.mainHandler.getHandler().getLooper());
    }

    /**
     * Sends an empty message and returns it, so its flags can be read after the handler has set
     * them.
     */
    private static Message sent(Handler handler) {
        Message message = Message.obtain();
        handler.sendMessage(message);
        return message;
    }

    @Test
    public void signInAccountStore() {
        Context context = RuntimeEnvironment.getApplication();
        // The store reads this preferences file: the default key names an account key, and that
        // key holds the account as JSON.
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
        SignInAccountStore store = SignInAccountStore.getInstance(context);
        // With nothing saved, the store returns null.
        assertNull(store.getSavedSignInAccount());

        prefs.edit().putString("defaultGoogleSignInAccount", "k")
                .putString("googleSignInAccount:k", "{\"id\":\"7\",\"email\":\"a@b.c\","
                        + "\"displayName\":\"Ann\",\"expirationTime\":1,"
                        + "\"grantedScopes\":[\"profile\"],\"obfuscatedIdentifier\":\"o\"}")
                .commit();
        // The account is rebuilt from the JSON, so its id, email and display name match the stored
        // fields.
        GoogleSignInAccount account = store.getSavedSignInAccount();
        assertEquals("7", account.getId());
        assertEquals("a@b.c", account.getEmail());
        assertEquals("Ann", account.getDisplayName());

        // An entry that is not valid JSON gives null instead of throwing.
        prefs.edit().putString("googleSignInAccount:k", "not json").commit();
        assertNull(store.getSavedSignInAccount());
    }

    @Test
    public void resourceHelper() {
        Context context = RuntimeEnvironment.getApplication();
        // The color state list of a plain color resource has that color as its default.
        assertEquals(Color.WHITE,
                ResourceHelper.getColorStateList(context, android.R.color.white).getDefaultColor());
        // A drawable from the AppCompat library serves to check that the lookup returns non-null.
        assertNotNull(ResourceHelper.getDrawable(context,
                androidx.appcompat.R.drawable.abc_ic_ab_back_material));
    }
}
