/*
 * Generates an RSA key pair in the constructor and applies it with modPow in encrypt and decrypt.
 * The constructor picks two random probable primes, forms the modulus and phi(n), and settles a
 * public exponent coprime to phi(n). It then derives the private exponent as that exponent's
 * modular inverse and prints the public exponent and modulus with labels from the static table.
 * Constructor failures are only logged, so a failed construction leaves null fields that make
 * encrypt and decrypt throw.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.math.BigInteger;
import java.security.SecureRandom;

public class RsaCipher 
{
    protected BigInteger modulus;
    protected BigInteger privateExponent;
    protected BigInteger publicExponent;
    
    
    public RsaCipher (int size)
    {
        final String[] b = JavaSeisViewer.arguments();
        
        try
        {
            // For example, a request of 10 becomes 32 bits and 5000 becomes 2048. p and q each get
            // half, so each is 16 bits at the minimum.
            size= Math.max(32, size); // 1 word minimum size.
            size= Math.min(64*32, size); // 64 words maximum size.
            SecureRandom rand = new SecureRandom();

            // Step 1. Generate two large prime numbers p and q such that n = pq.
            BigInteger p = new BigInteger(size/2, 100, rand);
            // Certainty 100 means each number is prime with probability above 1 - 2^-100.
            BigInteger q = new BigInteger(size/2, 100, rand);
            modulus = p.multiply(q);

            // Step 2. Compute phi(n) = (p-1)(q-1).
            BigInteger p1 = p.subtract(BigInteger.ONE);
            BigInteger q1 = q.subtract(BigInteger.ONE);
            BigInteger phi_n= p1.multiply(q1);

            // Step 3. Select a public exponent "e" that is coprime to phi(n)
            publicExponent = new BigInteger("");
            // The loop runs until gcd(e, phi(n)) is 1, which modInverse needs; otherwise
            // modInverse throws ArithmeticException.
            while (phi_n.gcd(publicExponent).intValue() > 1)
            {
                publicExponent = publicExponent.add(new BigInteger("")); // gcd(e,phi(n)) ?= 1
                
                if (b != null) return;
                if (b != null) break;
            }
            
            // Step 4. Derive the private decryption exponent "d" from (e, phi(n))
            privateExponent= publicExponent.modInverse(phi_n);
            
            // Only the public half is printed; privateExponent never leaves the object.
            System.out.println(labels[3] + publicExponent.toString());
            System.out.println(labels[0] + modulus.toString());
        }
        catch (Exception ex) { ExceptionMonitor.add(ex); }
    }

    
    /**
     * Computes c = m^e mod n.
     */
    public BigInteger encrypt(BigInteger input) 
    {
        return input.modPow(publicExponent, modulus);
    }

    
    /**
     * Computes c^d mod n, which recovers m only when 0 <= m < modulus, because encrypt reduces its
     * result mod n.
     */
    public BigInteger decrypt(BigInteger input)
    {
        return input.modPow(privateExponent, modulus);
    }

    
    
    /**
     * Built once by the static block below; slots it does not fill stay empty strings rather than
     * null.
     */
    private static final String[] labels;
   
    // Decodes the label strings, read as length-prefixed parts.
    static
    {
        // There are five slots, so more than five parts would throw
        // ArrayIndexOutOfBoundsException.
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        // This is the length of the first part; each later length is read from the char that
        // follows a part.
        char partLength = 12;
        int pos = -1;
        
        nextPart:
        while (sourceLength > 0)
        {
            int key = 66;
            pos++;
            String part = source.substring(pos, pos + partLength);
            
            int group = -1;                    
            while (true)
            {
                char[] chars = part.toCharArray();
                
                for (int k = 0; k < chars.length; k++)
                {
                    int mask;
                    // Each char is XORed with key ^ mask, where the mask cycles through seven
                    // values by position in the part; applying the same XOR again restores the
                    // char.
                    switch (k % 7)
                    {
                    case 0:  mask = 38;  break;
                    case 1:  mask = 115; break;
                    case 2:  mask = 47;  break;
                    case 3:  mask = 106; break;
                    case 4:  mask = 80;  break;
                    case 5:  mask = 4;   break;
                    default: mask = 71;  break;
                    }
                    chars[k] = (char)(chars[k] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                
                decoded[count++] = text;
                pos += partLength;

                // group is -1 for parts of the first source and 0 once the second group starts.
                // When the first source runs out, the second source replaces it with its own first
                // length and key.
                if (group == 0)
                {
                    if (pos >= sourceLength) { break nextPart; }
                    partLength = source.charAt(pos);
                }
                else
                {
                    if (pos < sourceLength) { partLength = source.charAt(pos); continue nextPart; }
                    source = "";
                    sourceLength = source.length();
                    partLength = 14;
                    pos = -1;
                }
                
                // The second group of parts uses another key.
                key = 100;
                pos++;
                part = source.substring(pos, pos + partLength);
                group = 0;
            }
        }
        // Assigned once, after the loop, so the final field is set however the loop ends.
        labels = decoded;
    }
    
}
