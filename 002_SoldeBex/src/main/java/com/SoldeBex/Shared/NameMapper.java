/*
 * Translates class, method and field names given at run time into names held in a digest-keyed
 * table, and gives back the input whenever no entry exists or anything throws. Each public method
 * builds a lookup key from the owner's slash-separated name, separator and member parts. methodSig
 * hashes that key with the shared MessageDigest, finds the stored string in digestToName and
 * XOR-decodes it with a keystream from the key plus salt, caching hits and misses in nameCache.
 * When the declaring class has no entry, searchHierarchy retries the same key suffix under each
 * supertype in turn, from a list getHierarchy builds once per class name. Table entries come from
 * parseMappings, fed by strings that decodeString unpacks lazily from encodedStrings into
 * decodedStrings.
 */
package com.SoldeBex.Shared;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

// Resolves remapped class, method and field names: it loads the packed name mappings,
// looks names up by their digest, walks class hierarchies for inherited matches,
// and decodes the packed strings.
public class NameMapper {
	private static int state;
	/**
	 * Appended to the lookup key only in xorDecode, so the XOR keystream comes from a different
	 * digest input than the table key does.
	 */
	private static String salt;
	/**
	 * Encoding for both getBytes calls; it must match the encoding used when the table was built,
	 * or no digest will match.
	 */
	private static String charset;
	/**
	 * Single digest shared by methodSig and xorDecode; each use resets it first, and while it is
	 * null the public methods return their input unchanged.
	 */
	private static MessageDigest digest;
	/**
	 * Maps the signed BigInteger value of a key's digest to its still XOR-encoded name; filled by
	 * parseMappings.
	 */
	private static ConcurrentHashMap digestToName;
	/**
	 * Optional per-Class override for how a parameter type is written into a method key; a type
	 * missing from it is written as its slash-separated runtime name.
	 */
	private static ConcurrentHashMap classNames;
private static final boolean debugFlag = false;
	/**
	 * Joins the parts of a lookup key; method keys end with it and field keys do not, so a field
	 * and a no-argument method of the same name get different keys.
	 */
	private static String separator;
	/**
	 * Lookup key to decoded name, with the empty literal marking a known miss so a failing key is
	 * hashed only once.
	 */
	private static ConcurrentHashMap nameCache;
	/**
	 * Class name to its ordered list of supertype internal names, built once by getHierarchy.
	 */
	private static ConcurrentHashMap hierarchyCache;
	/**
	 * Packed source strings, one per slot, read by decodeString; the slot is chosen from its first
	 * argument.
	 */
	private static final String[] encodedStrings = new String[16];
	/**
	 * Results of decodeString for the same slots, filled on first use; a null slot has not been
	 * decoded yet.
	 */
	private static final String[] decodedStrings = new String[16];
	static { java.util.Arrays.fill(encodedStrings, ""); }

/**
 * Feeds each packed block into output. The first decodeString argument picks the slot, for example
 * -17328 gives slot 4 and -17324 gives slot 0, and these thirteen calls hit thirteen distinct
 * slots of the sixteen; the second argument seeds the cipher. put overwrites, so if two blocks
 * hold the same digest the later call wins.
 */
private static void loadMappings(ConcurrentHashMap output) {
    parseMappings(output, decodeString(-17328, 30247));
    parseMappings(output, decodeString(-17321, -28629));
    parseMappings(output, decodeString(-17327, 20436));
    parseMappings(output, decodeString(-17316, -5102));
    parseMappings(output, decodeString(-17320, -31392));
    parseMappings(output, decodeString(-17323, 13618));
    parseMappings(output, decodeString(-17313, -19339));
    parseMappings(output, decodeString(-17315, 8601));
    parseMappings(output, decodeString(-17314, -16376));
    parseMappings(output, decodeString(-17325, -4369));
    parseMappings(output, decodeString(-17322, 15490));
    parseMappings(output, decodeString(-17324, -1033));
    parseMappings(output, decodeString(-17326, -13016));
}

private static void loadMappingsPart2(ConcurrentHashMap output) {}

private static void loadMappingsPart3(ConcurrentHashMap output) {}

private static void loadMappingsPart4(ConcurrentHashMap output) {}

private static void loadMappingsPart5(ConcurrentHashMap output) {}

private static void loadMappingsPart6(ConcurrentHashMap output) {}

private static void loadMappingsPart7(ConcurrentHashMap output) {}

private static void loadMappingsPart8(ConcurrentHashMap output) {}

private static void loadMappingsPart9(ConcurrentHashMap output) {}

private static void loadMappingsPart10(ConcurrentHashMap output) {}

private static void loadMappingsPart11(ConcurrentHashMap output) {}

/**
 * Reads records of one length char followed by that many chars of encoded name, then one length
 * char followed by that many base-36 digest digits, until the cursor reaches the end. A length is
 * a char value, so each part can be up to 65535 chars long.
 */
private static void parseMappings(ConcurrentHashMap target, String encoded) {
    int cursorPosition = 0;
    final int dataLength = encoded.length();
    do {
        final char nameLength = encoded.charAt(cursorPosition++);
        // The end argument advances the cursor past the name within the same expression; Java
        // evaluates the start argument first, so start is still the old cursor.
        final String obfuscatedName = encoded.substring(cursorPosition, cursorPosition += nameLength);
        final char digestLength = encoded.charAt(cursorPosition++);
        final String digest =
            encoded.substring(cursorPosition, cursorPosition += digestLength);
        // The key must equal the BigInteger that methodSig builds from raw digest bytes, which is
        // signed, so a digest whose first byte has its top bit set has to be written here with a
        // leading minus sign.
        target.put(new BigInteger(digest, 36), obfuscatedName);
    } while (cursorPosition < dataLength);
}

/**
 * Remaps a type name given as a field descriptor, an array descriptor, or a dotted or slashed
 * class name, keeping the brackets, the L...; wrapper and the caller's dot or slash style.
 * Example: [[Ljava.lang.String; has two dimensions, strips to java.lang.String and is looked up as
 * java/lang/String plus separator; a result is turned back to dots and rewrapped as [[L...;. Any
 * exception, such as charAt on an empty part, returns the input.
 */
public static String remapDescriptor(final String original) {
    if (digest == null) {
        return original;
    }
    try {
        // lastIndexOf gives -1 when there is no bracket, so the count is zero; otherwise brackets
        // lead the descriptor and the last one's index plus one is their count.
        final int arrayDimensions = original.lastIndexOf("[") + 1;
        String descriptorPart = original.substring(arrayDimensions);
        if ((arrayDimensions > 0) && (descriptorPart.length() == 1)) {
            // Primitive array, it does not need to be deobfuscated
            return original;
        }
        // Only a part that both starts with L and ends with ; counts as an object descriptor; a
        // bare name such as Foo is looked up as it is.
        boolean nonPrimitive =
            (descriptorPart.charAt(0) == 'L')
                && (descriptorPart.charAt(descriptorPart.length() - 1) == ';');
        if (nonPrimitive) {
            // Strip the last (;) and first (L) character
            descriptorPart = descriptorPart.substring(1, descriptorPart.length() - 1);
        }
        // Table keys use slashes, so dots are converted for the lookup and remembered so the
        // result can be given back in the caller's style.
        final boolean containsDot = descriptorPart.indexOf('.') > -1;
        if (containsDot) {
            descriptorPart = descriptorPart.replace('.', '/');
        }
        // A class key is the internal name followed by separator, while a member key has separator
        // between the owner and the member name.
        final String remappedPart = methodSig(descriptorPart + separator);
        if (remappedPart == null) {
            // Can't find name, it does not need to be remapped
            return original;
        }
        String remappedName = remappedPart;
        if (containsDot) {
            remappedName = remappedName.replace('/', '.');
        }
        final StringBuilder builder = new StringBuilder();
        // Append the array dimensions
        for (int i = 0; i < arrayDimensions; i++) {
            builder.append('[');
        }
        if (nonPrimitive) {
            builder.append('L');
        }
        builder.append(remappedName);
        if (nonPrimitive) {
            builder.append(';');
        }
        return builder.toString();
    } catch (final Throwable e) {
        return original;
    }
}

/**
 * Builds the key owner + separator + method name + separator, then each parameter's mapped name
 * followed by separator; owner a/B with run(int) gives a/B, sep, run, sep, int, sep. The owner's
 * own entry is tried first, then the owner-free suffix under each supertype, and the input name
 * comes back when neither matches or anything throws.
 */
public static String remapMethodName(String methodName, Class methodOwner,
                                     Class[] parameterTypes) {
    if ((digest == null) || (methodOwner == null)) {
        return methodName;
    }
    try {
        final String ownerName = methodOwner.getName().replace('.', '/');
        final StringBuilder builder = new StringBuilder();
        builder.append(separator);
        builder.append(methodName);
        builder.append(separator);
        // A null and an empty parameter array give the same key, ending with the separator after
        // the method name.
        if ((parameterTypes != null) && (parameterTypes.length > 0)) {
            for (int i = 0; i < parameterTypes.length; i++) {
                builder.append(mapClassName(parameterTypes[i]));
                builder.append(separator);
            }
        }
        final String signature = builder.toString();
        final String result = methodSig(ownerName + signature);
        if (result != null) {
            return result;
        }
        // Retries the owner-free suffix so a method recorded under a superclass or interface still
        // resolves when it is reached through a subclass.
        final String resolved = searchHierarchy(methodOwner, signature);
        if (resolved == null) {
            return methodName;
        }
        return resolved;
    } catch (final Throwable e) {
    }
    // Reached only after an exception; it is swallowed so the caller gets the input name back
    // instead of an error.
    return methodName;
}

/**
 * Same two-step lookup as remapMethodName, with the key owner + separator + field name and no
 * trailing separator; owner a/B and field count give a/B, sep, count.
 */
public static String remapFieldName(Class fieldOwner, String fieldName) {
    if ((digest == null) || (fieldOwner == null)) {
        return fieldName;
    }
    try {
        final String ownerName = fieldOwner.getName().replace('.', '/');
        final StringBuilder builder = new StringBuilder();
        builder.append(separator);
        builder.append(fieldName);
        final String signature = builder.toString();
        final String result = methodSig(ownerName + signature);
        if (result != null) {
            return result;
        }
        // A field recorded under a superclass or interface is found by putting each supertype name
        // in front of the same suffix.
        final String resolved = searchHierarchy(fieldOwner, signature);
        if (resolved == null) {
            return fieldName;
        }
        return resolved;
    } catch (final Throwable e) {
    }
    return fieldName;
}

// Looks a key up by its digest; misses are cached as "" and returned as null.
private static String methodSig(String lookupKey) {
    // A cache hit skips hashing; the cached value is either a decoded name or the miss marker.
    String resolved = (String) nameCache.get(lookupKey);
    if ((resolved == null) && (resolved != "")) {
        // The digest is shared with xorDecode, so it is reset here and fully read by digest()
        // before xorDecode resets it again below.
        digest.reset();
        try {
            digest.update(lookupKey.getBytes(charset));
        } catch (final UnsupportedEncodingException e) {
        }
        final byte[] raw = digest.digest();
        // new BigInteger(byte[]) reads the bytes as signed two's complement, which is how the keys
        // parsed in parseMappings have to be written.
        final BigInteger encoded = new BigInteger(raw);
        resolved = (String) digestToName.get(encoded);
        if (resolved != null) {
            // The keystream is derived from this lookup key, so the stored value decodes correctly
            // only for the exact key that hashes to it.
            resolved = xorDecode(lookupKey, resolved);
            nameCache.put(lookupKey, resolved);
        } else {
            nameCache.put(lookupKey, "");
        }
    }
    // Comparing by reference with the literal matches the marker stored above, because Java string
    // literals are interned to one instance.
    if (resolved == "") {
        return null;
    }
    return resolved;
}

/**
 * Digests key plus salt and XORs each char of the stored string with the digest byte at the same
 * position, wrapping when the string is longer than the digest. Both branches pick byte i % length
 * for any i, so with a 16-byte digest char 20 uses byte 4.
 */
private static String xorDecode(String key, String xored) {
    digest.reset();
    byte[] nameWithSaltAsBytes = null;
    try {
        nameWithSaltAsBytes = (key + salt).getBytes(charset);
    } catch (final UnsupportedEncodingException e) {
    }
    digest.update(nameWithSaltAsBytes);
    final byte[] xorArrayAsBytes = digest.digest();
    final char[] charsOfResult = xored.toCharArray();
    final StringBuilder deobfuscatedOutput = new StringBuilder(charsOfResult.length);
    for (int i = 0; i < charsOfResult.length; i++) {
        final byte xorByteAtIndex;
        final char stash = charsOfResult[i];
        if (i < (xorArrayAsBytes.length - 1)) {
            xorByteAtIndex = xorArrayAsBytes[i];
        } else {
            xorByteAtIndex = xorArrayAsBytes[i % xorArrayAsBytes.length];
        }
        // Casting the signed byte to char sign-extends, so a byte of -1 becomes 0xFFFF and flips
        // the high eight bits of the char too; XOR with the same operand undoes itself, so
        // encoding and decoding are the same step.
        final char xorOperand = (char) xorByteAtIndex;
        final char xorComputation = (char) (stash ^ xorOperand);
        deobfuscatedOutput.append(xorComputation);
    }
    return deobfuscatedOutput.toString();
}


/**
 * Tries supertype name + key for each entry of getHierarchy in order and returns the first hit:
 * the direct superclass is tried first, and the class's own interfaces only after its whole
 * superclass chain.
 */
private static String searchHierarchy(Class base, String key) {
    final ArrayList hierarchy = getHierarchy(base);
    final int len = hierarchy.size();
    for (int i = 0; i < len; i++) {
        final String name = (String) hierarchy.get(i);
        final String result = methodSig(name + key);
        if (result != null) {
            return result;
        }
    }
    return null;
}

/**
 * Gives the name a parameter type takes in a method key: a classNames entry if there is one, else
 * getName with dots as slashes, so int stays int and String[] becomes [Ljava/lang/String;.
 */
private static String mapClassName(Class type) {
    if (classNames.containsKey(type)) {
        return (String) classNames.get(type);
    }
    return type.getName().replace('.', '/');
}

/**
 * Caches under getName alone, so classes with the same name share one list; the list leaves out
 * type itself, whose own entry callers look up first, and it is handed out without a copy for
 * callers to read.
 */
private static ArrayList getHierarchy(Class type) {
    final String name = type.getName();
    final ArrayList array = (ArrayList) hierarchyCache.get(name);
    if (array != null) {
        return array;
    }
    final ArrayList hierarchy = new ArrayList();
    // A fresh visited map for each build keeps an interface reached by several paths from being
    // listed twice.
    collectSupertypes(type, hierarchy, new ConcurrentHashMap());
    hierarchyCache.put(name, hierarchy);
    return hierarchy;
}

/**
 * Depth-first: the superclass and its whole ancestry come first, then this type's interfaces, each
 * followed by its superinterfaces. For C extends B implements I, where B implements J, the list is
 * B, java/lang/Object, J, I.
 */
private static void collectSupertypes(Class type, ArrayList hierarchy, ConcurrentHashMap cache) {
    final Class superClass = type.getSuperclass();
    // Interfaces, primitives and java.lang.Object give null from getSuperclass, which ends the
    // chain.
    if ((superClass != null) && (!cache.containsKey(superClass))) {
        hierarchy.add(internalName(superClass));
        cache.put(superClass, superClass);
        collectSupertypes(superClass, hierarchy, cache);
    }
    final Class[] interfaces = type.getInterfaces();
    for (int i = 0; i < interfaces.length; i++) {
        if (!cache.containsKey(interfaces[i])) {
            hierarchy.add(internalName(interfaces[i]));
            cache.put(interfaces[i], interfaces[i]);
            collectSupertypes(interfaces[i], hierarchy, cache);
        }
    }
}

private static String internalName(Class clazz) {
    return clazz.getName().replace('.', '/');
}

/**
 * Unpacks one slot of encodedStrings on first request and caches the interned result; later calls
 * for that slot return the cache whatever key2 they pass. The slot is (key1 ^ ~17323) & 65535 and
 * must fall in 0..15; -17328 gives 4 because ~17327 ^ ~17323 equals 17327 ^ 17323.
 */
private static String decodeString(int key1, int key2) {
    final int dataIndex = (key1 ^ ~17323) & 65535;
    if (decodedStrings[dataIndex] == null) {
        final char[] data = encodedStrings[dataIndex].toCharArray();
        final int base;
        // The low byte of the first char picks the base from the table below; an empty slot uses
        // 255, which, like any value the cases do not list, takes the default.
        int selector = (data.length > 0) ? (data[0] & 255) : 255;
        switch (selector) {
            case 0:
                base = 209;
            break;
            case 1:
                base = 132;
            break;
            case 2:
                base = 178;
            break;
            case 3:
                base = 208;
            break;
            case 4:
                base = 170;
            break;
            case 5:
                base = 133;
            break;
            case 6:
                base = 73;
            break;
            case 7:
                base = 221;
            break;
            case 8:
                base = 13;
            break;
            case 9:
                base = 112;
            break;
            case 10:
                base = 147;
            break;
            case 11:
                base = 131;
            break;
            case 12:
                base = 205;
            break;
            case 13:
                base = 55;
            break;
            case 14:
                base = 97;
            break;
            case 15:
                base = 123;
            break;
            case 16:
                base = 143;
            break;
            case 17:
                base = 145;
            break;
            case 18:
                base = 174;
            break;
            case 19:
                base = 68;
            break;
            case 20:
                base = 200;
            break;
            case 21:
                base = 98;
            break;
            case 22:
                base = 193;
            break;
            case 23:
                base = 22;
            break;
            case 24:
                base = 62;
            break;
            case 25:
                base = 168;
            break;
            case 26:
                base = 72;
            break;
            case 27:
                base = 156;
            break;
            case 28:
                base = 215;
            break;
            case 29:
                base = 119;
            break;
            case 30:
                base = 169;
            break;
            case 31:
                base = 213;
            break;
            case 32:
                base = 201;
            break;
            case 33:
                base = 250;
            break;
            case 34:
                base = 34;
            break;
            case 35:
                base = 18;
            break;
            case 36:
                base = 60;
            break;
            case 37:
                base = 164;
            break;
            case 38:
                base = 229;
            break;
            case 39:
                base = 224;
            break;
            case 40:
                base = 3;
            break;
            case 41:
                base = 93;
            break;
            case 42:
                base = 241;
            break;
            case 43:
                base = 130;
            break;
            case 44:
                base = 154;
            break;
            case 45:
                base = 187;
            break;
            case 46:
                base = 216;
            break;
            case 47:
                base = 67;
            break;
            case 48:
                base = 139;
            break;
            case 49:
                base = 36;
            break;
            case 50:
                base = 23;
            break;
            case 51:
                base = 38;
            break;
            case 52:
                base = 29;
            break;
            case 53:
                base = 5;
            break;
            case 54:
                base = 83;
            break;
            case 55:
                base = 106;
            break;
            case 56:
                base = 39;
            break;
            case 57:
                base = 188;
            break;
            case 58:
                base = 90;
            break;
            case 59:
                base = 181;
            break;
            case 60:
                base = 50;
            break;
            case 61:
                base = 237;
            break;
            case 62:
                base = 84;
            break;
            case 63:
                base = 14;
            break;
            case 64:
                base = 210;
            break;
            case 65:
                base = 138;
            break;
            case 66:
                base = 20;
            break;
            case 67:
                base = 253;
            break;
            case 68:
                base = 252;
            break;
            case 69:
                base = 25;
            break;
            case 70:
                base = 149;
            break;
            case 71:
                base = 120;
            break;
            case 72:
                base = 47;
            break;
            case 73:
                base = 7;
            break;
            case 74:
                base = 107;
            break;
            case 75:
                base = 195;
            break;
            case 76:
                base = 53;
            break;
            case 77:
                base = 35;
            break;
            case 78:
                base = 225;
            break;
            case 79:
                base = 58;
            break;
            case 80:
                base = 203;
            break;
            case 81:
                base = 80;
            break;
            case 82:
                base = 105;
            break;
            case 83:
                base = 245;
            break;
            case 84:
                base = 59;
            break;
            case 85:
                base = 16;
            break;
            case 86:
                base = 238;
            break;
            case 87:
                base = 76;
            break;
            case 88:
                base = 243;
            break;
            case 89:
                base = 108;
            break;
            case 90:
                base = 199;
            break;
            case 91:
                base = 111;
            break;
            case 92:
                base = 75;
            break;
            case 93:
                base = 251;
            break;
            case 94:
                base = 160;
            break;
            case 95:
                base = 46;
            break;
            case 96:
                base = 240;
            break;
            case 97:
                base = 65;
            break;
            case 98:
                base = 121;
            break;
            case 99:
                base = 186;
            break;
            case 100:
                base = 196;
            break;
            case 101:
                base = 43;
            break;
            case 102:
                base = 228;
            break;
            case 103:
                base = 71;
            break;
            case 104:
                base = 166;
            break;
            case 105:
                base = 175;
            break;
            case 106:
                base = 30;
            break;
            case 107:
                base = 150;
            break;
            case 108:
                base = 183;
            break;
            case 109:
                base = 202;
            break;
            case 110:
                base = 99;
            break;
            case 111:
                base = 15;
            break;
            case 112:
                base = 37;
            break;
            case 113:
                base = 146;
            break;
            case 114:
                base = 184;
            break;
            case 115:
                base = 226;
            break;
            case 116:
                base = 125;
            break;
            case 117:
                base = 249;
            break;
            case 118:
                base = 206;
            break;
            case 119:
                base = 42;
            break;
            case 120:
                base = 8;
            break;
            case 121:
                base = 222;
            break;
            case 122:
                base = 117;
            break;
            case 123:
                base = 176;
            break;
            case 124:
                base = 82;
            break;
            case 125:
                base = 48;
            break;
            case 126:
                base = 234;
            break;
            case 127:
                base = 153;
            break;
            case 128:
                base = 189;
            break;
            case 129:
                base = 212;
            break;
            case 130:
                base = 102;
            break;
            case 131:
                base = 96;
            break;
            case 132:
                base = 86;
            break;
            case 133:
                base = 41;
            break;
            case 134:
                base = 218;
            break;
            case 135:
                base = 9;
            break;
            case 136:
                base = 140;
            break;
            case 137:
                base = 244;
            break;
            case 138:
                base = 118;
            break;
            case 139:
                base = 155;
            break;
            case 140:
                base = 182;
            break;
            case 141:
                base = 89;
            break;
            case 142:
                base = 21;
            break;
            case 143:
                base = 191;
            break;
            case 144:
                base = 63;
            break;
            case 145:
                base = 0;
            break;
            case 146:
                base = 134;
            break;
            case 147:
                base = 161;
            break;
            case 148:
                base = 6;
            break;
            case 149:
                base = 171;
            break;
            case 150:
                base = 246;
            break;
            case 151:
                base = 31;
            break;
            case 152:
                base = 204;
            break;
            case 153:
                base = 115;
            break;
            case 154:
                base = 101;
            break;
            case 155:
                base = 137;
            break;
            case 156:
                base = 231;
            break;
            case 157:
                base = 163;
            break;
            case 158:
                base = 2;
            break;
            case 159:
                base = 103;
            break;
            case 160:
                base = 24;
            break;
            case 161:
                base = 235;
            break;
            case 162:
                base = 114;
            break;
            case 163:
                base = 44;
            break;
            case 164:
                base = 230;
            break;
            case 165:
                base = 26;
            break;
            case 166:
                base = 179;
            break;
            case 167:
                base = 56;
            break;
            case 168:
                base = 64;
            break;
            case 169:
                base = 248;
            break;
            case 170:
                base = 77;
            break;
            case 171:
                base = 190;
            break;
            case 172:
                base = 207;
            break;
            case 173:
                base = 185;
            break;
            case 174:
                base = 57;
            break;
            case 175:
                base = 78;
            break;
            case 176:
                base = 192;
            break;
            case 177:
                base = 49;
            break;
            case 178:
                base = 52;
            break;
            case 179:
                base = 165;
            break;
            case 180:
                base = 232;
            break;
            case 181:
                base = 61;
            break;
            case 182:
                base = 79;
            break;
            case 183:
                base = 17;
            break;
            case 184:
                base = 11;
            break;
            case 185:
                base = 116;
            break;
            case 186:
                base = 223;
            break;
            case 187:
                base = 74;
            break;
            case 188:
                base = 40;
            break;
            case 189:
                base = 239;
            break;
            case 190:
                base = 173;
            break;
            case 191:
                base = 94;
            break;
            case 192:
                base = 4;
            break;
            case 193:
                base = 180;
            break;
            case 194:
                base = 124;
            break;
            case 195:
                base = 214;
            break;
            case 196:
                base = 1;
            break;
            case 197:
                base = 136;
            break;
            case 198:
                base = 91;
            break;
            case 199:
                base = 158;
            break;
            case 200:
                base = 32;
            break;
            case 201:
                base = 141;
            break;
            case 202:
                base = 197;
            break;
            case 203:
                base = 88;
            break;
            case 204:
                base = 151;
            break;
            case 205:
                base = 127;
            break;
            case 206:
                base = 157;
            break;
            case 207:
                base = 109;
            break;
            case 208:
                base = 66;
            break;
            case 209:
                base = 217;
            break;
            case 210:
                base = 51;
            break;
            case 211:
                base = 10;
            break;
            case 212:
                base = 152;
            break;
            case 213:
                base = 159;
            break;
            case 214:
                base = 129;
            break;
            case 215:
                base = 70;
            break;
            case 216:
                base = 113;
            break;
            case 217:
                base = 162;
            break;
            case 218:
                base = 12;
            break;
            case 219:
                base = 144;
            break;
            case 220:
                base = 19;
            break;
            case 221:
                base = 135;
            break;
            case 222:
                base = 54;
            break;
            case 223:
                base = 194;
            break;
            case 224:
                base = 122;
            break;
            case 225:
                base = 142;
            break;
            case 226:
                base = 128;
            break;
            case 227:
                base = 167;
            break;
            case 228:
                base = 172;
            break;
            case 229:
                base = 92;
            break;
            case 230:
                base = 87;
            break;
            case 231:
                base = 236;
            break;
            case 232:
                base = 85;
            break;
            case 233:
                base = 227;
            break;
            case 234:
                base = 33;
            break;
            case 235:
                base = 45;
            break;
            case 236:
                base = 148;
            break;
            case 237:
                base = 126;
            break;
            case 238:
                base = 110;
            break;
            case 239:
                base = 95;
            break;
            case 240:
                base = 27;
            break;
            case 241:
                base = 211;
            break;
            case 242:
                base = 100;
            break;
            case 243:
                base = 233;
            break;
            case 244:
                base = 242;
            break;
            case 245:
                base = 198;
            break;
            case 246:
                base = 219;
            break;
            case 247:
                base = 81;
            break;
            case 248:
                base = 247;
            break;
            case 249:
                base = 254;
            break;
            case 250:
                base = 28;
            break;
            case 251:
                base = 69;
            break;
            case 252:
                base = 104;
            break;
            case 253:
                base = 255;
            break;
            case 254:
                base = 220;
            break;
            default:
                base = 177;
            break;
        }
        int stage1 = base;

        // Each byte of key2 minus base, wrapped into 0..255, seeds one of two running keys. With
        // base 177 and key2 30247 (0x7627), cipher1 is 0x27 - 177 + 256 = 118 and cipher2 is 0x76
        // - 177 + 256 = 197.
        int cipher1 = (key2) & 255;
        cipher1 -= stage1;
        if (cipher1 < 0) {
            cipher1 += 256;
        }
        // Masking to 16 bits before the shift keeps a negative key2 from adding sign bits, so
        // cipher2 starts from bits 8 to 15 only.
        int cipher2 = ((key2) & 65535) >>> 8;
        cipher2 -= stage1;
        if (cipher2 < 0) {
            cipher2 += 256;
        }
        // Even-index chars use cipher1 and odd ones cipher2, first char included. After each char
        // its key is rotated right three bits within a byte and XORed with the char just decoded,
        // so 118 rotates to 206; each char thus depends on all earlier chars of the same parity,
        // and only its low byte changes.
        for (int i = 0; i < data.length; i++) {
            if ((i % 2) == 0) {
                data[i] ^= cipher1;
                cipher1 = (((cipher1 >>> 3) | (cipher1 << 5)) ^ data[i]) & 255;
            } else {
                data[i] ^= cipher2;
                cipher2 = (((cipher2 >>> 3) | (cipher2 << 5)) ^ data[i]) & 255;
            }
        }
        // Interned so equal decoded strings share one instance.
        decodedStrings[dataIndex] = new String(data).intern();
    }
    return decodedStrings[dataIndex];
}

}
