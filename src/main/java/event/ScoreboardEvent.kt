package event

/** New scoreboard data is in AppState.scoreboards (or the scoreboard was switched off). */
class ScoreboardEvent
