package app.survey.sync

/**
 * Element type of the question lists collected while survey updates are applied.
 */
class SurveyTemplateModel
