/*
 * Declares the generic descriptor for one client API, the options types a caller can pass with it,
 * the contract a connected client must fulfil, and the builder and key types tied to that client.
 * An Api keeps a name and a ClientBuilder whose option type O matches the Api's own, so the
 * builder's buildClient receives options of the type the Api was declared with. A client then goes
 * through availability checks, connect, remote-service lookup and disconnect through the Client
 * methods.
 */
package app.dalvato;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import app.gmscommon.Feature;

import app.gmscallbacks.ConnectionCallbacks;
import app.gmscallbacks.ConnectionFailedListener;

import app.gmsclient.AccountAccessor;
import app.gmsclient.ClientSettings;
import app.gmsclient.ConnectionRequests;

import java.util.Set;

/**
 * O ties this descriptor to the options type its builder accepts; only name and clientBuilder are
 * stored by the constructor.
 */
public final class Api<O extends Api.ApiOptions> {
    public final String name;
    public final ClientBuilder<?, O> clientBuilder;

    /**
     * NO_OPTIONS is implicitly public static final on the interface, so it is one shared instance
     * for APIs that take no options.
     */
    public interface ApiOptions {
        @RecentlyNonNull
        NoOptions NO_OPTIONS = new NoOptions();

        final class NoOptions implements ApiOptions {
        }

        public interface HasAccount extends ApiOptions {
            @RecentlyNonNull
            Account getAccount();
        }

        public interface HasGoogleSignInAccount extends ApiOptions {
            @RecentlyNullable
            GoogleSignInAccount getGoogleSignInAccount();
        }
    }

    /**
     * Connection state is reported through isConnected and isConnecting; connect and
     * checkAvailability report results through the given callbacks instead of returning them.
     */
    public interface Client {
        @RecentlyNullable
        public String getAttributionTag();

        void checkAvailability(@RecentlyNonNull ConnectionRequests.AvailabilityCallback availabilityCallback);

        void connect(@RecentlyNonNull ConnectionRequests.ConnectionProgressListener connectionProgressListener);

        void disconnect();

        @RecentlyNonNull
        public String getEndpointPackageName();

        @RecentlyNonNull
        public Feature[] getRequiredFeatures();

        public Set<Scope> getScopes();

        void getRemoteService(AccountAccessor accountAccessor, Set<Scope> scopes);

        boolean isConnected();

        boolean isConnecting();

        void setServiceName(@RecentlyNonNull String serviceName);

        boolean requiresAccount();

        boolean requiresSignIn();

        int getMinimumVersion();
    }

    /**
     * Subclasses must override buildClient; the base version only throws, and buildClientLegacy
     * reaches that same method.
     */
    public static class ClientBuilder<T extends Client, O> extends ClientBuilderBase<T, O> {
        @Deprecated
        @RecentlyNonNull
        public T buildClientLegacy(@RecentlyNonNull Context context, @RecentlyNonNull Looper looper, @RecentlyNonNull ClientSettings clientSettings, @RecentlyNonNull O options, @RecentlyNonNull LegacyConnection.LegacyConnectionCallbacks connectionCallbacks, @RecentlyNonNull LegacyConnection.LegacyConnectionFailedListener connectionFailedListener) {
            // Passing the legacy callbacks here compiles only because they are assignable to
            // ConnectionCallbacks and ConnectionFailedListener, so both paths share one
            // implementation.
            return buildClient(context, looper, clientSettings, options, connectionCallbacks, connectionFailedListener);
        }

        @RecentlyNonNull
        public T buildClient(@RecentlyNonNull Context context, @RecentlyNonNull Looper looper, @RecentlyNonNull ClientSettings clientSettings, @RecentlyNonNull O options, @RecentlyNonNull ConnectionCallbacks connectionCallbacks, @RecentlyNonNull ConnectionFailedListener connectionFailedListener) {
            throw new UnsupportedOperationException("buildClient must be implemented");
        }
    }

    public static class ClientBuilderBase<T, O> {
    }

    /**
     * C links the builder and key to the same client type at compile time, so a builder for one
     * client cannot be paired with a key for another.
     */
    public <C extends Client> Api(@RecentlyNonNull String name, @RecentlyNonNull ClientBuilder<C, O> clientBuilder, @RecentlyNonNull ClientKey<C> clientKey) {
        this.name = name;
        this.clientBuilder = clientBuilder;
    }

    public static final class ClientKey<C extends Client> extends ClientKeyBase<C> {
    }

    public static class ClientKeyBase<C> {
    }
}
