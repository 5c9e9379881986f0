/*
 * Static helpers that read the device's current connectivity and cellular state and prepare HTTPS
 * connections. The active-network lookups branch on the platform API level. Older releases match
 * NetworkInfo objects, while newer ones ask ConnectivityManager for the active Network or its
 * NetworkCapabilities, and getActiveDataNetworkCapabilities builds on getActiveDataNetwork. The
 * signal capture walks the registered cells, builds one MobileNetworkSignalInfo, then stamps it
 * with time, time zone, filler data and the last known location. The TLS helpers install a trust
 * manager and a hostname verifier that hand their checks to the platform defaults, and the only
 * shared state is the logger with its tag.
 */
package com.pelmelix.sdk.network;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import com.pelmelix.sdk.utility.M2SdkLogger;
import com.pelmelix.sdk.utility.LocationProvider;
import com.pelmelix.sdk.utility.MobileSignalInfoFiller;
import com.pelmelix.sdk.vo.MobileNetworkSignalInfo;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.TimeZone;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class NetworkUtils  {

    private static String TAG = "NetworkUtils";
    private static M2SdkLogger logger = M2SdkLogger.getLogger();

    public NetworkUtils() {
    }



    // get the active data network
    public static Network getActiveDataNetwork(Context context) {
        // Stays null when there is no ConnectivityManager or, on older releases, when no network
        // matches the active NetworkInfo, so callers must handle a null result.
        Network network = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        if( cm != null ) {
            // old way before android M
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // API 22 and below have no getActiveNetwork, so the active Network is found by
                // comparing the string form of each network's NetworkInfo with the active one; the
                // first equal string wins and ends the loop.
                Network[] networks = cm.getAllNetworks();
                NetworkInfo activeNi = cm.getActiveNetworkInfo();
                // make sure active network info is not null
                if (activeNi != null){
                    logger.d(TAG, "Active NI: " + activeNi.toString());
                    for (Network n:networks){
                        NetworkInfo ni = cm.getNetworkInfo(n);
                        if (ni != null && activeNi.toString().equals(ni.toString())){
                            network = n;
                            break;
                        }
                    }
                }
                // Logged both when there is no active NetworkInfo and when none of the listed
                // networks matched it.
                if (network == null) {
                    logger.d(TAG, "Active NI: NULL");
                }
            } else {
                // API 23 and later return the default data network directly, which is null when
                // nothing is connected.
                network = cm.getActiveNetwork();
            }
        }
        return network;
    }

    /**
     * Returns null when there is no ConnectivityManager or no active network; otherwise it returns
     * whatever ConnectivityManager reports for that network, which may itself be null.
     */
    public static NetworkCapabilities getActiveDataNetworkCapabilities(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            Network network = getActiveDataNetwork(context);
            if (network != null) {
                // if we have any kind of network get the active capabilities
                return cm.getNetworkCapabilities(network);
            }
        }
        return null;
    }


    /**
     * Returns a legacy ConnectivityManager TYPE_* constant, or -1 when the manager, the active
     * network or its info is missing, or on API 28+ when none of the checked transports is
     * present.
     */
    public static int getActiveDataNetworkType(Context context) {
        // -1 is returned unchanged if no branch below assigns a type.
        int networkType = -1;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        if( cm != null ) {
            // old way before android m
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null){
                    logger.d(TAG, "getActiveDataNetwork < 23 - " + ni.getTypeName() + ", " + ni.getType() + ", " + ni.getExtraInfo() + ", " + ni.isConnected());
                    // Below API 23 the type comes straight from the active NetworkInfo.
                    networkType = ni.getType();
                }
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1){
                // 23, 24, 25, 26, 27
                Network n = cm.getActiveNetwork();
                // API 23 to 27 first resolve the active Network, then read the type from that
                // network's NetworkInfo.
                if (n != null) {
                    NetworkInfo ni = cm.getNetworkInfo(n);
                    if (ni != null) {
                        logger.d(TAG, "getActiveDataNetwork (24-27) - Active NI - " + ni.getTypeName() + ", " + ni.getType() + ", " + ni.getExtraInfo() + ", " + ni.isConnected());
                        networkType = ni.getType();
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                // 28 and above: map the transport of the active network to a network type
                Network n = cm.getActiveNetwork();
                if (n != null) {
                    NetworkCapabilities nc = cm.getNetworkCapabilities(n);
                    if (nc != null) {
                        logger.d(TAG, "getActiveDataNetwork (28+) - Active NC - " + nc.toString());
                        // The checks run in this order and the first matching transport wins. For
                        // example, a network reporting both cellular and VPN transports yields
                        // TYPE_MOBILE, and Wi-Fi Aware and LoWPAN are both reported as
                        // TYPE_ETHERNET.
                        if(nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                            networkType = ConnectivityManager.TYPE_MOBILE;
                        } else if(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                            networkType = ConnectivityManager.TYPE_WIFI;
                        } else if(nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                            networkType = ConnectivityManager.TYPE_BLUETOOTH;
                        } else if(nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                            networkType = ConnectivityManager.TYPE_ETHERNET;
                        } else if(nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                            networkType = ConnectivityManager.TYPE_VPN;
                        } else if(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                            networkType = ConnectivityManager.TYPE_ETHERNET;
                        } else if(nc.hasTransport(NetworkCapabilities.TRANSPORT_LOWPAN)) {
                            networkType = ConnectivityManager.TYPE_ETHERNET;
                        }
                    }
                }
            }
        }

        return networkType;
    }


    // capture signal strength of the registered cell
    public static MobileNetworkSignalInfo getMobileNetworkSignalInfo(Context context) {
        // Returns null when there is no TelephonyManager, when running below API 17, or when no
        // registered cell of a handled kind is found.
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // getAllCellInfo may return null or an empty list, and both cases leave the result
                // null.
                List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                MobileNetworkSignalInfo mobileNetworkSignalInfo = null;
                if (cellInfoList != null && !cellInfoList.isEmpty()) {
                    // The loop does not stop at a match. When several cells report as registered,
                    // the last handled one in the list replaces any earlier result.
                    for (int i = 0; i < cellInfoList.size(); ++i) {
                        CellInfo cellInfo = cellInfoList.get(i);
                        if (cellInfo.isRegistered()) {
                            if (cellInfo instanceof CellInfoGsm) {
                                mobileNetworkSignalInfo = new MobileNetworkSignalInfo((CellInfoGsm) cellInfo);
                            } else if (cellInfo instanceof CellInfoCdma) {
                                mobileNetworkSignalInfo = new MobileNetworkSignalInfo((CellInfoCdma) cellInfo);
                                ((CellInfoCdma) cellInfo).getCellSignalStrength();
                            } else if (cellInfo instanceof CellInfoLte) {
                                mobileNetworkSignalInfo = new MobileNetworkSignalInfo((CellInfoLte) cellInfo);
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellInfo instanceof CellInfoWcdma) {
                                mobileNetworkSignalInfo = new MobileNetworkSignalInfo((CellInfoWcdma) cellInfo);
                                // For WCDMA the strength, bit error rate and cell identity fields
                                // are filled here after construction.
                                CellSignalStrengthWcdma signalStrengthWcdma = ((CellInfoWcdma) cellInfo).getCellSignalStrength();
                                mobileNetworkSignalInfo.wcdmaDbm = signalStrengthWcdma.getDbm();
                                mobileNetworkSignalInfo.wcdmaAsu = signalStrengthWcdma.getAsuLevel();
                                // The bit error rate is read from the strength's text form. For a
                                // string containing "ber=5 rscp", the index moves past "ber=", the
                                // remainder is split on spaces and "5" is parsed.
                                String signalStrengthString = signalStrengthWcdma.toString();
                                int beIndex = signalStrengthString.indexOf("ber=");
                                if (beIndex != -1) {
                                    beIndex += "ber=".length();
                                    try {
                                        // If the token after "ber=" is not a number, the exception
                                        // is ignored and wcdmaBitErrorRate is left unchanged.
                                        mobileNetworkSignalInfo.wcdmaBitErrorRate = Integer.parseInt(signalStrengthString.substring(beIndex).split(" ")[0]);
                                    } catch (NumberFormatException e) {

                                    }
                                }

                                CellIdentityWcdma identityWcdma = ((CellInfoWcdma) cellInfo).getCellIdentity();
                                mobileNetworkSignalInfo.wcdmaCid = identityWcdma.getCid();
                                mobileNetworkSignalInfo.wcdmaLac = identityWcdma.getLac();
                                mobileNetworkSignalInfo.wcdmaPsc = identityWcdma.getPsc();
                            }
                        }
                    }
                }

                // Timestamp, zone, filler data and location are added once per call to the chosen
                // cell's object, not once per cell.
                if (mobileNetworkSignalInfo != null) {
                    mobileNetworkSignalInfo.timeStamp = System.currentTimeMillis();
                    // Uses the short display name of the default zone with the daylight flag set,
                    // so the daylight-saving form of the name is used.
                    mobileNetworkSignalInfo.timeZone = TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT);
                    MobileSignalInfoFiller.fill(mobileNetworkSignalInfo, context);
                    // Location fields are set only when a last known location exists; otherwise
                    // they keep whatever the constructor and filler left.
                    Location lastKnownLocation = LocationProvider.getInstance().getLastKnownLocation(context);
                    if (lastKnownLocation != null) {
                        mobileNetworkSignalInfo.locationTimeStamp = lastKnownLocation.getTime();
                        mobileNetworkSignalInfo.latitude = lastKnownLocation.getLatitude();
                        mobileNetworkSignalInfo.longitude = lastKnownLocation.getLongitude();
                        mobileNetworkSignalInfo.accuracy = lastKnownLocation.getAccuracy();
                        mobileNetworkSignalInfo.locationProvider = lastKnownLocation.getProvider();
                    }
                }

                return mobileNetworkSignalInfo;
            }
        }

        return null;
    }

    // Sets a socket factory on the connection whose trust manager checks the server's chain against the platform's trusted certificates.
    public static void setCheckingSocketFactory(HttpsURLConnection connection) {

        // This single trust manager is the only one passed to the SSL context below, so its
        // checkServerTrusted decides whether a server chain is accepted; getAcceptedIssuers
        // returns an empty array.
        final TrustManager[] checkingTrustManagers = new TrustManager[] { new X509TrustManager() {

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }

            @Override
            public void checkServerTrusted(final X509Certificate[] chain,
                                           final String authType) throws CertificateException {
                try {
                    // A new default TrustManagerFactory is built on every server check.
                    // Initialising it with a null KeyStore loads the platform's default trusted
                    // certificates, and its first trust manager makes the decision, throwing
                    // CertificateException for a chain it rejects.
                    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    factory.init((KeyStore) null);
                    ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(chain, authType);
                } catch (NoSuchAlgorithmException | KeyStoreException e) {
                    // Failures to set up the factory are rethrown as CertificateException, so the
                    // handshake treats them as a trust failure.
                    throw new CertificateException(e);
                }
            }

            @Override
            public void checkClientTrusted(final X509Certificate[] chain,
                                           final String authType) {
            }
        } };

        try {
            // Install the checking trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            // Passing null key managers means no client certificate is offered, and SecureRandom
            // seeds the TLS context.
            sslContext.init(null, checkingTrustManagers, new SecureRandom());
            // Create an ssl socket factory with our checking manager
            final SSLSocketFactory socketFactory = sslContext.getSocketFactory();

            // The factory is set on this connection only, not as the HttpsURLConnection default.
            connection.setSSLSocketFactory(socketFactory);
        } catch (Exception e) {

            // On any failure the stack trace is printed and the connection keeps the socket
            // factory it already had.
            e.printStackTrace();
        }
    }



    /**
     * Looks up HttpsURLConnection's default verifier on every call, so it follows any later change
     * to that default.
     */
    public static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session)
        {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };


    /**
     * Compares two NetworkInfo objects field by field. Both arguments and their extra info and
     * reason strings must be non-null, because equals is called on them.
     */
    boolean networkInfosAreEqual(NetworkInfo info1, NetworkInfo info2){
        if( info1.getType() == info2.getType() &&
                info1.getSubtype() == info2.getSubtype() &&
                info1.getExtraInfo().equals(info2.getExtraInfo()) &&
                info1.getReason().equals(info2.getReason()) &&
                info1.getState() == info2.getState() &&
                info1.isAvailable() == info2.isAvailable() &&
                info1.isConnected() == info2.isConnected() ) return true;
        return false;
    }


}
