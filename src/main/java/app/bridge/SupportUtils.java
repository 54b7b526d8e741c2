package app.bridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.reflect.KClass;

/**
 * Static helpers for the bridge classes; abstract, so never instantiated.
 */
public abstract class SupportUtils {
    // Maps a primitive type to its boxed class, other classes are returned as they are
    public static final Class toObjectType(KClass kClass) {
        Class javaClass = ((ClassBasedDeclarationContainer) kClass).getJClass();
        if (javaClass.isPrimitive()) {
            // Primitive classes are matched by their getName() value, such as "int"; a primitive
            // name outside these cases falls through and is returned unchanged.
            switch (javaClass.getName()) {
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "long":
                    return Long.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
                case "float":
                    return Float.class;
                case "short":
                    return Short.class;
                default:
                    break;
            }
        }
        return javaClass;
    }

    /**
     * Returns one upper-case SHA-256 hex string per certificate, 64 characters each; any exception
     * yields an empty list instead of throwing.
     */
    public static final List getSigningHashes(Context context) {
        Signature[] signatureArr;
        try {
            // SigningInfo exists from API 28; older releases use flag 64,
            // PackageManager.GET_SIGNATURES.
            if (Build.VERSION.SDK_INT >= 28) {
                SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                if (signingInfo == null) {
                    return CollectionsKt.emptyList();
                }
                // Several signers give the current signer set; a single signer gives its rotation
                // history, so a rotated key yields more than one hash.
                signatureArr = signingInfo.hasMultipleSigners() ? signingInfo.getApkContentsSigners() : signingInfo.getSigningCertificateHistory();
            } else {
                //noinspection deprecation
                signatureArr = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            }
            // A null array gives an empty list rather than failing in the loop.
            if (signatureArr == null) {
                signatureArr = new Signature[0];
            }
            ArrayList arrayList = new ArrayList(signatureArr.length);
            for (Signature signature : signatureArr) {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                StringBuilder sb = new StringBuilder();
                // Upper-case hex digest without separators
                for (byte digestByte : digest) {
                    // %02X pads to two digits, and a negative byte such as -1 prints as FF because
                    // a Byte is formatted unsigned.
                    sb.append(String.format(Locale.US, "%02X", digestByte));
                }
                arrayList.add(sb.toString());
            }
            return arrayList;
        } catch (Exception unused) {
            return CollectionsKt.emptyList();
        }
    }

    /**
     * i must be above zero; the step is negated when the range's step is zero or below, while its
     * first and last values are kept.
     */
    public static final IntProgression withStep(IntRange range, int i) {
        if (i > 0) {
            int step = range.getStep() <= 0 ? -i : i;
            return IntProgression.Companion.fromClosedRange(range.getFirst(), range.getLast(), step);
        }
        throw new IllegalArgumentException("Step must be positive, was: " + ((Object) Integer.valueOf(i)) + '.');
    }

    /**
     * The upper bound i2 is excluded: createRange(3, 7) gives bounds 3 and 6 with step 1.
     */
    public static final IntRange createRange(int i, int i2) {
        int i3 = i2 - 1;
        // For Integer.MIN_VALUE, i2 - 1 would overflow to Integer.MAX_VALUE, so the empty range is
        // returned instead.
        if (i2 <= Integer.MIN_VALUE) {
            return IntRange.Companion.getEMPTY();
        }
        return new IntRange(i, i3);
    }
}
