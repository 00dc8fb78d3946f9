// Stand-in for the Branch SDK: the error of a Branch session start (the stand-in reports none).
package unnamed;

public class BranchError
{
}
