// Stand-in for the Tango SDK: the ChallengeRequestData type named in Session's signatures (the game passes none).
package com.cydefen.sdk;

public class ChallengeRequestData
{
}
