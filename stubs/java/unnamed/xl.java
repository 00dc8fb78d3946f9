// Stand-in for the Branch SDK (obfuscated name as called): the error of a referral session start (the stand-in reports none).
package unnamed;

public class xl
{
}
