package u5

/**
 * The client handed, with its page, to SwitchRunnable kind 7 (a play-services job the shrinker left without a body:
 * the job throws before reading either). Nothing of it is read, so it carries no members.
 */
class o_2
