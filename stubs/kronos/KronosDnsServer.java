package kronos;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.asn1.nist.NISTNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.agreement.ECDHBasicAgreement;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.generators.ECKeyPairGenerator;
import org.spongycastle.crypto.modes.CBCBlockCipher;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithIV;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.utils.base32;

/**
 * Stand-in for the Themis DNS server, authoritative for the Kronos DNS suffix on 127.0.0.1 (UDP
 * and TCP, one ephemeral port). It speaks the message format of the JniHelper stand-in: P-521 ECDH
 * key exchange ("k" queries) and AES-256-CBC encrypted AP queries ("q" queries), answered with one
 * TXT record "<action>.<message id>.<base64 JSON>".
 */
public class KronosDnsServer {

    static final int SUCCESS = 0, BAD_PACKET = 3, BAD_CRYPTO = 4;

    private final String mSuffix;
    private final KronosRatings mRatings;
    private final DatagramSocket mUdp;
    private final ServerSocket mTcp;
    private final Map<String, byte[]> mSessionKeys = new ConcurrentHashMap<String, byte[]>();
    private final SecureRandom mRandom = new SecureRandom();
    private final base32 mBase32 = new base32(base32.Alphabet.BASE32HEX, false, false);

    public KronosDnsServer(String suffix, KronosRatings ratings) throws Exception {
        mSuffix = suffix.toLowerCase();
        mRatings = ratings;
        mTcp = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        mUdp = new DatagramSocket(mTcp.getLocalPort(), InetAddress.getLoopbackAddress());
        Thread udp = new Thread(this::serveUdp, "KronosDnsServer-udp");
        Thread tcp = new Thread(this::serveTcp, "KronosDnsServer-tcp");
        udp.setDaemon(true);
        tcp.setDaemon(true);
        udp.start();
        tcp.start();
    }

    public int getPort() {
        return mTcp.getLocalPort();
    }

    /** Forgets every session key, as the server does when its keys are rotated. */
    public void dropSessions() {
        mSessionKeys.clear();
    }

    public void stop() throws Exception {
        mUdp.close();
        mTcp.close();
    }

    private void serveUdp() {
        byte[] buffer = new byte[512];
        while (!mUdp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                mUdp.receive(packet);
                Message query = new Message(Arrays.copyOf(packet.getData(), packet.getLength()));
                byte[] answer = answer(query).toWire();
                if (answer.length > 512) {
                    Message truncated = new Message(query.getHeader().getID());
                    truncated.getHeader().setFlag(Flags.QR);
                    truncated.getHeader().setFlag(Flags.TC);
                    truncated.addRecord(query.getQuestion(), Section.QUESTION);
                    answer = truncated.toWire();
                }
                mUdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (Exception e) {
                // a closed socket ends the loop; a bad packet is dropped
            }
        }
    }

    private void serveTcp() {
        while (!mTcp.isClosed()) {
            try (Socket socket = mTcp.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] request = new byte[in.readUnsignedShort()];
                in.readFully(request);
                byte[] answer = answer(new Message(request)).toWire();
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                out.writeShort(answer.length);
                out.write(answer);
                out.flush();
            } catch (Exception e) {
                // a closed socket ends the loop
            }
        }
    }

    private Message answer(Message query) throws Exception {
        Record question = query.getQuestion();
        Message response = new Message(query.getHeader().getID());
        response.getHeader().setFlag(Flags.QR);
        response.getHeader().setFlag(Flags.AA);
        response.addRecord(question, Section.QUESTION);
        String name = question.getName().toString(true).toLowerCase();
        if (!name.endsWith("." + mSuffix)) {
            response.getHeader().setRcode(Rcode.REFUSED);
            return response;
        }
        // <data labels>.<message id>.<type>.<caller id>
        String[] labels = name.substring(0, name.length() - mSuffix.length() - 1).split("\\.");
        String text;
        if (labels.length < 4) {
            text = reply(BAD_PACKET, "0", new JSONObject());
        } else {
            String messageId = labels[labels.length - 3];
            String type = labels[labels.length - 2];
            String callerId = labels[labels.length - 1];
            byte[] data = mBase32.fromString(String.join("", Arrays.copyOf(labels, labels.length - 3)).toUpperCase());
            if ("k".equals(type))
                text = keyExchange(messageId, data);
            else if ("q".equals(type))
                text = apQuery(messageId, callerId, data);
            else
                text = reply(BAD_PACKET, messageId, new JSONObject());
        }
        List<String> strings = new ArrayList<String>();
        for (int i = 0; i < text.length(); i += 200)
            strings.add(text.substring(i, Math.min(text.length(), i + 200)));
        response.addRecord(new TXTRecord(question.getName(), DClass.IN, 0, strings), Section.ANSWER);
        return response;
    }

    private static String reply(int action, String messageId, JSONObject json) {
        return action + "." + messageId + "."
                + Base64.getEncoder().encodeToString(json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String keyExchange(String messageId, byte[] data) throws Exception {
        if (data == null || data.length != 132)
            return reply(BAD_PACKET, messageId, new JSONObject());
        X9ECParameters curve = NISTNamedCurves.getByName("P-521");
        ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
        ECPublicKeyParameters clientKey = new ECPublicKeyParameters(curve.getCurve().createPoint(
                new BigInteger(1, Arrays.copyOf(data, 66)), new BigInteger(1, Arrays.copyOfRange(data, 66, 132))), domain);
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(domain, mRandom));
        AsymmetricCipherKeyPair serverKeys = generator.generateKeyPair();
        ECDHBasicAgreement agreement = new ECDHBasicAgreement();
        agreement.init(serverKeys.getPrivate());
        byte[] secret = agreement.calculateAgreement(clientKey).toByteArray();
        byte[] padded = new byte[66];
        System.arraycopy(secret, 0, padded, 66 - secret.length, secret.length);
        byte[] key = new byte[32];
        SHA256Digest sha = new SHA256Digest();
        sha.update(padded, 0, padded.length);
        sha.doFinal(key, 0);
        String callerId = String.format("%013d", Math.abs(mRandom.nextLong()) % 10000000000000L);
        mSessionKeys.put(callerId, key);
        ECPublicKeyParameters serverPublic = (ECPublicKeyParameters) serverKeys.getPublic();
        return reply(SUCCESS, messageId, new JSONObject()
                .put("id", callerId)
                .put("cid", Integer.toString(mRandom.nextInt(1000000)))
                .put("kx", serverPublic.getQ().getAffineXCoord().toBigInteger().toString(16))
                .put("ky", serverPublic.getQ().getAffineYCoord().toBigInteger().toString(16)));
    }

    private String apQuery(String messageId, String callerId, byte[] data) throws Exception {
        byte[] key = mSessionKeys.get(callerId);
        String[] fields;
        try {
            PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
            cipher.init(false, new ParametersWithIV(new KeyParameter(key), data, 0, 16));
            byte[] plain = new byte[cipher.getOutputSize(data.length - 16)];
            int length = cipher.processBytes(data, 16, data.length - 16, plain, 0);
            length += cipher.doFinal(plain, length);
            // <hex SSID>,<1 = open>,<bssid>...
            fields = new String(plain, 0, length, StandardCharsets.US_ASCII).split(",");
            if (fields.length < 3 || !fields[0].matches("([0-9A-Fa-f]{2})+"))
                throw new IllegalArgumentException("not an AP query");
        } catch (Exception e) {
            return reply(BAD_CRYPTO, messageId, new JSONObject());
        }
        JSONArray networks = new JSONArray().put(mRatings.rate(KronosRatings.hexToText(fields[0])));
        return reply(SUCCESS, messageId, new JSONObject()
                .put("networks", networks).put("ks", "use").put("dncs", mRatings.getDoNotCallSecs()));
    }
}
