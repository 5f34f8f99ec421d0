package com.wellaren.data.forum;

/** A forum's counts; a count that the server does not give stays null. */
public final class ForumStatistics {

    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
