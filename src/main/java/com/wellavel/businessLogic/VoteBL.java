/*
 * Derives like state and counts from an ObjectCommentDetail, treating a null detail or null vote
 * list as no likes.
 */
package com.wellavel.businessLogic;

import com.wellavel.api.ObjectCommentDetail;
import com.wellavel.api.VoteStatus;

public class VoteBL {
    /**
     * True only when MyVote is set and is not None; the Votes list is not consulted.
     */
    public static boolean isLikedByMe(ObjectCommentDetail objectcommentdetail) {
        return ((objectcommentdetail != null) && (objectcommentdetail.MyVote != null) && (objectcommentdetail.MyVote != VoteStatus.None));
    }

    /**
     * Excludes the user's own vote when liked; for example, 5 votes including mine gives 4, and 0
     * when detail or Votes is null.
     */
    public static int getOtherLikeCount(ObjectCommentDetail objectcommentdetail){
        return ((objectcommentdetail != null) && (objectcommentdetail.Votes != null))
                ?
                isLikedByMe(objectcommentdetail)
                                                 ?objectcommentdetail.Votes.size()-1
                                                 :objectcommentdetail.Votes.size()
                :0;
    }

    public static int getTotalLikeCount(ObjectCommentDetail objectcommentdetail){
        return ((objectcommentdetail != null) && (objectcommentdetail.Votes != null))
                ?objectcommentdetail.Votes.size()
                :0;
    }
}
