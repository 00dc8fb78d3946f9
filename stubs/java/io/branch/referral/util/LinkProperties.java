// Stand-in for the Branch SDK: the properties of an opened deep link (no link is opened).
package io.branch.referral.util;

public class LinkProperties
{
}
